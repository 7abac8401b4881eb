/*
 * Hands out UDP ports from the dynamic range and keeps, in one static map guarded by the class
 * lock, which requester holds each port. A port counts as free only when it is unregistered and
 * can be bound right then. The probe socket is closed at once, so the requester must bind the port
 * itself. Ports are picked with getAvailablePortByRange or claimed directly with allocatePort, and
 * they are returned with freePort.
 */
package net.calbedex.utils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the ports this process has handed out, each to its {@link PortRequester}. A port is
 * free when it is not registered and can be bound on this machine.
 */
public class NetUtils {

    public static final int MIN_PORT = 49152;
    public static final int MAX_PORT = 65535;

    /**
     * A plain HashMap is enough because every access happens inside a synchronized static method;
     * isFree is reached only from one.
     */
    private static final Map<Integer, PortRequester> allocatedPorts = new HashMap<>();

    /**
     * Registers the port to the requester; throws when another requester holds it or it cannot be
     * bound.
     *
     * @param force when true, the port is taken even if another requester holds it
     */
    public static synchronized void allocatePort(PortRequester requester, int port, boolean force) throws IOException {
        PortRequester owner = allocatedPorts.get(port);
        // Allocating a port to the requester that already holds it does nothing and skips the bind
        // check.
        if (owner == requester) {
            return;
        }
        if (owner != null && !force) {
            throw new IOException("Port " + port + " already allocated to " + owner.getIdentifier());
        }
        // If the port cannot be bound this throws SocketException, an IOException, before the map
        // changes.
        new DatagramSocket(port).close();
        allocatedPorts.put(port, requester);
    }

    public static int getAvailablePortByRange(PortRequester requester) throws IOException {
        return getAvailablePortByRange(new PortRequester[]{requester}, false)[0];
    }

    /**
     * One free port of the range per requester, in order; consecutive ones when asked.
     */
    public static synchronized int[] getAvailablePortByRange(PortRequester[] requesters, boolean consecutive) throws IOException {
        int[] ports = new int[requesters.length];
        int found = 0;
        for (int port = MIN_PORT; port <= MAX_PORT && found < ports.length; port++) {
            if (isFree(port)) {
                ports[found++] = port;
            } else if (consecutive) {
                // A busy port breaks the run, so counting starts again. For two consecutive ports
                // with 49153 busy, 49152 is dropped and 49154 and 49155 are chosen.
                found = 0;
            }
        }
        if (found < ports.length) {
            throw new IOException("No " + ports.length + " free ports between " + MIN_PORT + " and " + MAX_PORT);
        }
        for (int i = 0; i < ports.length; i++) {
            allocatedPorts.put(ports[i], requesters[i]);
        }
        return ports;
    }

    public static synchronized void freePort(PortRequester requester, int port) {
        // Removes the entry only when the given requester holds the port, so one requester cannot
        // free another's port.
        allocatedPorts.remove(port, requester);
    }

    private static boolean isFree(int port) {
        if (allocatedPorts.containsKey(port)) {
            return false;
        }
        try (DatagramSocket socket = new DatagramSocket(port)) {
            return true;
        } catch (SocketException e) {
            return false;
        }
    }
}
