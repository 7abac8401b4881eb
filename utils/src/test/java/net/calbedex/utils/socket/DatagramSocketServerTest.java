/*
 * Exercises the datagram server and its manager over loopback. Packets go from one server to
 * another and reach only the listeners whose applies returns true. The tests also cover a server
 * that cannot take its port, ports that are reserved until their server is closed, and a manager
 * that reuses a server per port until it is removed or disposed.
 */
package net.calbedex.utils.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DatagramSocketServerTest {

    /**
     * Keeps the text of each packet it receives, for the packets it applies to.
     */
    private static class Collector implements DatagramSocketServerListener {
        /**
         * The blocking queue lets next() wait for a packet to arrive instead of requiring it to be
         * there already.
         */
        private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        private final boolean applies;

        Collector(boolean applies) {
            this.applies = applies;
        }

        public String getIdentifier() {
            return "collector-" + applies;
        }

        public boolean applies(DatagramPacket datagramPacket) {
            return applies;
        }

        public void receive(DatagramPacket datagramPacket) {
            // Only getLength bytes are decoded, because the backing buffer can be longer than the
            // packet; sending "one" yields a length of 3.
            received.add(new String(datagramPacket.getData(), 0, datagramPacket.getLength(), StandardCharsets.UTF_8));
        }

        String next() throws InterruptedException {
            // poll returns null after five seconds, so a packet that never arrives fails the
            // assertEquals instead of hanging the test.
            return received.poll(5, TimeUnit.SECONDS);
        }
    }

    private static void send(DatagramSocketServer from, int port, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        from.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
    }

    @Test
    public void handsPacketsToListenersThatApply() throws Exception {
        try (DatagramSocketServer receiver = DatagramSocketServer.buildDatagramSocketServer();
             DatagramSocketServer sender = DatagramSocketServer.buildDatagramSocketServer()) {
            // Both listeners are registered on the same server, and only the first accepts
            // packets.
            Collector collector = new Collector(true);
            Collector ignoring = new Collector(false);
            receiver.addListener(collector);
            receiver.addListener(ignoring);

            send(sender, receiver.getListeningPort(), "one");
            send(sender, receiver.getListeningPort(), "two");
            assertEquals("one", collector.next());
            assertEquals("two", collector.next());
            // This is checked after both packets have reached the collector, so the ignoring
            // listener has had its chance to receive them.
            assertTrue(ignoring.received.isEmpty());
        }
    }

    @Test
    public void goesIdleWhenItsPortIsTakenElsewhere() throws Exception {
        // The test expects this socket to bind the server's port, so the server cannot listen on
        // it.
        try (DatagramSocketServer server = DatagramSocketServer.buildDatagramSocketServer();
             DatagramSocket other = new DatagramSocket(server.getListeningPort())) {
            server.addListener(new Collector(true));
            // The pause gives the server time to try the port and fail before its state is read.
            Thread.sleep(500);
            assertEquals(DatagramSocketServer.State.Idle, server.getState());
        }
    }

    @Test
    public void handsOutEachPortOnce() throws Exception {
        DatagramSocketServer[] servers = DatagramSocketServer.buildConsecutiveDatagramSocketServers(3);
        int first = servers[0].getListeningPort();
        assertEquals(first + 1, servers[1].getListeningPort());
        assertEquals(first + 2, servers[2].getListeningPort());

        // While the first server is open, its port is reserved, so a second server on that port
        // throws.
        assertThrows(IOException.class, () -> new DatagramSocketServer(first));
        for (DatagramSocketServer server : servers) {
            server.close();
        }
        // Once closed, the port can be used again, and this constructor succeeds.
        new DatagramSocketServer(first).close();
    }

    @Test
    public void managerReusesAndClosesServers() throws Exception {
        // The manager is a single shared instance, so servers left open here would outlive the
        // test until dispose.
        DatagramSocketServerManager manager = DatagramSocketServerManager.getInstance();
        DatagramSocketServer server = manager.getDatagramSocketServer();
        int port = server.getListeningPort();
        // Asking again for the same port returns the existing server and applies the new MTU of
        // 2048 to it.
        assertSame(server, manager.getDatagramSocketServer(port, 2048));
        assertEquals(2048, server.getMtu());
        DatagramSocketServer other = manager.getDatagramSocketServer();
        assertNotSame(server, other);

        // Removing a port closes its server, so a later request for that port builds a new one.
        manager.removeDatagramSocketServer(port);
        assertEquals(DatagramSocketServer.State.Closed, server.getState());
        assertNotSame(server, manager.getDatagramSocketServer(port));
        // dispose closes the servers the manager still holds, including other.
        manager.dispose();
        assertEquals(DatagramSocketServer.State.Closed, other.getState());
    }
}
