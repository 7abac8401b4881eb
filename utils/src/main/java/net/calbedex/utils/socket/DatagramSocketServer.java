/*
 * Shares one UDP socket on one port among many listeners. Adding a listener opens the socket and,
 * if none is running, starts a single listening thread that receives packets in a loop. For each
 * listener whose applies accepts a packet, it runs that listener's receive on the listener's own
 * single-thread executor. The state moves between Idle and Listening as listening starts and
 * stops, and ends at Closed, which nothing leaves. send reuses the same socket and opens it on
 * demand; the port comes from NetUtils at construction or in the static builders and is freed
 * through NetUtils on close.
 */
package net.calbedex.utils.socket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import net.calbedex.utils.ExecutorBuilder;
import net.calbedex.utils.NetUtils;
import net.calbedex.utils.PortRequester;
import net.calbedex.utils.log.CalbedexLogger;
import net.calbedex.utils.log.CalbedexLoggerImpl;

/**
 * Datagram sockets server.
 */
public class DatagramSocketServer implements AutoCloseable, PortRequester {

    // logger
    private static CalbedexLogger logger = CalbedexLoggerImpl.getLogger(DatagramSocketServer.class);

    // port
    private int listeningPort;

    // Listeners
    private Map<DatagramSocketServerListener, ExecutorService> listeners = new ConcurrentHashMap<>();

    // Datagram Socket
    private DatagramSocket datagramSocket;

    // listening executor
    private ExecutorService listeningExecutorService;

    // state
    private State state = State.Idle;

    // Buffer Size
    private int mtu = 1024;

    /**
     * Used only by the static builders, which take the port from NetUtils.getAvailablePortByRange
     * instead of reserving a given one.
     */
    private DatagramSocketServer(){

    }

    /**
     * Constructor.
     * @param listeningPort         Listening port.
     * @throws IOException          Any port allocation issue.
     */
    public DatagramSocketServer(int listeningPort) throws IOException {
        // The port is reserved before the field is set, so a failing reservation throws and no
        // server is built.
        NetUtils.allocatePort(this, listeningPort, false);
        this.listeningPort = listeningPort;
    }

    /**
     * Helper method to build socket servers listening on consecutive ports.
     * @param count                 Number of socket servers
     * @return                      Array of DatagramSocketServer
     * @throws IOException          Any port allocation issue.
     */
    public static DatagramSocketServer[] buildConsecutiveDatagramSocketServers(int count) throws IOException {
        DatagramSocketServer[] datagramSocketServers = new DatagramSocketServer[count];

        // create socket servers
        for( int i = 0; i < count; i++){
            datagramSocketServers[i] = new DatagramSocketServer();
        }

        // get sequential port channel
        int[] ports = NetUtils.getAvailablePortByRange(datagramSocketServers, true);

        // bind to sequential (consecutive) port locations
        for( int i = 0; i < count; i++){
            datagramSocketServers[i].listeningPort = ports[i];
        }

        return datagramSocketServers;
    }

    /**
     * Helper method to obtain next available port for the server.
     * @return                      DatagramSocketServer
     * @throws IOException          Any port allocation issue.
     */
    public static DatagramSocketServer buildDatagramSocketServer() throws IOException {
        DatagramSocketServer instance = new DatagramSocketServer();

        // get next available port
        instance.listeningPort = NetUtils.getAvailablePortByRange(instance);

        return instance;
    }

    private synchronized void initDatagramSocket(int listeningPort) throws SocketException {
        datagramSocket = new DatagramSocket(listeningPort);
    }

    public synchronized void checkInitListening() {
        // Starts a loop only when the server is not Closed, no loop is running and at least one
        // listener exists, so repeated calls never start a second loop.
        boolean initNeeded = !this.getState().equals(State.Closed) && this.listeningExecutorService == null && !listeners.isEmpty();
        if (initNeeded) {
            listeningExecutorService = ExecutorBuilder.buildNewSingleExecutorService("DatagramSocketServer-Listening-" + listeningPort);
            listeningExecutorService.execute(() -> {
                while (!this.getState().equals(State.Closed) && !listeners.isEmpty()) {
                    setState(State.Listening);
                    // A fresh buffer on each pass keeps a packet handed to a listener executor
                    // from being overwritten by the next receive; DatagramSocket truncates
                    // datagrams longer than mtu.
                    byte[] buffer = new byte[mtu];
                    DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
                    // Reopens the socket on each pass if it was closed while the server is not
                    // Closed. When it cannot be opened, the server stops listening.
                    checkInitSocket();
                    if (datagramSocket == null) {
                        break;
                    }
                    try {

                        if(!datagramSocket.isClosed()) {
                            datagramSocket.receive(datagramPacket);
                            logger.debug("received","bytes "+datagramPacket.getLength(), " from "+datagramPacket.getAddress().getHostAddress()+":"+datagramPacket.getPort());
                            // Matching entries are copied into a new map before dispatch, so
                            // listeners added or removed meanwhile don't affect this packet.
                            listeners.entrySet()
                                    .stream()
                                    .filter(entry -> entry.getKey().applies(datagramPacket))
                                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue))
                                    .forEach((listener, executorService) -> executorService.execute(() -> listener.receive(datagramPacket)));
                        }
                    } catch (Throwable e) {
                        // stopListening sets Idle before closing the socket, so the exception that
                        // closing raises in a blocked receive is not logged; only errors that
                        // occur while Listening are logged.
                        if(!this.getState().equals(State.Closed) && !this.getState().equals(State.Idle)) {
                            logger.error(e);
                        }
                    }
                }
                // Reached when the server is Closed, the last listener is gone, or the socket
                // could not be opened; this resets the state to Idle and releases the socket and
                // this executor.
                stopListening();
            });
        }
    }

    private synchronized void checkInitSocket() {
        // No-op when Closed or when the socket is open. An open failure is only logged and leaves
        // the socket unset, so send() then throws and the receive loop stops.
        if(!this.getState().equals(State.Closed) && (this.datagramSocket == null || datagramSocket.isClosed())) {
            try {
                initDatagramSocket(listeningPort);
            } catch (SocketException e) {
                logger.warn(e, "checkInitSocket", "port: "+listeningPort);
            }
        }
    }

    private synchronized void checkStopListening(){
        // Closing the socket is what unblocks a pending receive, which lets the loop see that the
        // listener map is empty and exit.
        boolean stopNeeded = listeners.isEmpty() && datagramSocket != null && !datagramSocket.isClosed();
        if( stopNeeded){
            stopListening();
        }
    }

    private void stopListening(){
        setState(State.Idle);
        if( datagramSocket != null && !datagramSocket.isClosed()){
            datagramSocket.close();
            datagramSocket = null;
        }
        if( this.listeningExecutorService != null){
            this.listeningExecutorService.shutdownNow();
            this.listeningExecutorService = null;
        }
    }

    /**
     * Works without listeners because the socket is opened here on demand. A send failure is
     * logged, not thrown; IOException is thrown only when no open socket exists, for example after
     * close.
     */
    public void send(DatagramPacket datagramPacket) throws IOException {
        checkInitSocket();
        if(datagramSocket != null && !datagramSocket.isClosed()) {
            try {
                datagramSocket.send(datagramPacket);
                logger.debug("sent", "bytes " + datagramPacket.getData().length + " from "+datagramSocket.getInetAddress()+" to " + datagramPacket.getAddress()+" :"+datagramPacket.getPort());
            }catch(IOException e){
                logger.error(e);
            }
        }
        else {
            throw new IOException("Socket is closed");
        }
    }

    public void addListener(DatagramSocketServerListener datagramSocketServerListener) {
        // Adding the same listener twice keeps its first executor. The socket is opened before the
        // loop starts, so the loop finds it ready.
        listeners.computeIfAbsent(datagramSocketServerListener, executorService -> ExecutorBuilder.buildNewSingleExecutorService("Executor-" + datagramSocketServerListener.getIdentifier()));
        checkInitSocket();
        checkInitListening();
    }

    public void removeListener(DatagramSocketServerListener datagramSocketServerListener) {
        // Removing an unknown listener does nothing; shutdownNow discards that listener's queued
        // receive calls and interrupts a running one.
        Optional<ExecutorService> opRemoved = Optional.ofNullable(listeners.remove(datagramSocketServerListener));
        opRemoved
                .ifPresent(executor -> {
                    executor.shutdownNow();
                });
        checkStopListening();
    }

    public int getListeningPort() {
        return listeningPort;
    }

    public synchronized State getState() {
        return state;
    }

    private synchronized void setState(State state) {
        State currentState = getState();
        // Closed is terminal: after close, any later state change, such as the Idle that
        // stopListening sets, is ignored. Setting the current state again changes nothing.
        if (currentState.equals(State.Closed) || currentState.equals(state)) return;
        this.state = state;
    }

    @Override
    public void close() throws Exception {
        // Order matters: release the port, then remove every listener from a copy of the key set,
        // which stops listening once none remain. Then mark the server Closed and close any socket
        // still open.
        NetUtils.freePort(this, listeningPort);
        listeners.entrySet()
                .stream()
                .map(entry -> entry.getKey())
                .collect(Collectors.toSet())
                .forEach(datagramSocketServerListener -> removeListener(datagramSocketServerListener));
        setState(State.Closed);
        if(datagramSocket != null && !datagramSocket.isClosed()) {
            datagramSocket.close();
        }
    }

    @Override
    public String getGroup() {
        return "DatagramSocketServer";
    }

    @Override
    public String getIdentifier() {
        return "DatagramSocketServer:"+listeningPort;
    }

    @Override
    public String getDescription() {
        // Yields, for example, "State:Listening Listeners: a,b" for listeners with identifiers a
        // and b.
        return "State:"+getState().name()+" Listeners: "+listeners.keySet().stream().map(listener -> listener.getIdentifier()).collect(Collectors.joining(","));
    }

    public enum State {Listening, Idle, Closed}

    public int getMtu() {
        return mtu;
    }

    /**
     * Read when each receive buffer is allocated, so a new size applies from the next loop pass
     * on.
     */
    public void setMtu(int mtu) {
        this.mtu = mtu;
    }
}
