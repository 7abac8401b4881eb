/*
 * Keeps one DatagramSocketServer per port in a process-wide singleton, so callers asking for the
 * same port share one instance. Servers are created on request, either on a given port or on ports
 * chosen by NetUtils, and recorded by port. They are closed when removed or when dispose clears
 * the map. Every public method is synchronized.
 */
package net.calbedex.utils.socket;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.calbedex.utils.log.CalbedexLogger;
import net.calbedex.utils.log.CalbedexLoggerImpl;

/**
 * This class manage instances of {@link DatagramSocketServer}
 * defined by the port.
 */
public class DatagramSocketServerManager {
	
	// Logger
	private static CalbedexLogger logger = CalbedexLoggerImpl.getLogger(DatagramSocketServerManager.class);
				
	// Singleton		
	private static DatagramSocketServerManager instance;
	
	private Map<Integer, DatagramSocketServer> datagramSocketServerMap = new ConcurrentHashMap<>();
	
	private DatagramSocketServerManager(){
		
	}
	
	public static synchronized DatagramSocketServerManager getInstance() {
		// Created lazily on the first call; the static synchronized method keeps two threads from
		// creating two instances.
		return instance==null?(instance=new DatagramSocketServerManager()):instance;		
	}

    public synchronized DatagramSocketServer[] getDatagramSocketServers(int count) throws IOException {
        DatagramSocketServer[] datagramSocketServers = DatagramSocketServer.buildConsecutiveDatagramSocketServers(count);

        for( int i = 0; i < count; i++){
            DatagramSocketServer datagramSocketServer = datagramSocketServers[i];
            datagramSocketServerMap.put( datagramSocketServer.getListeningPort(), datagramSocketServer);
        }

        return datagramSocketServers;
    }

    public synchronized DatagramSocketServer getDatagramSocketServer() throws IOException {
        DatagramSocketServer datagramSocketServer = DatagramSocketServer.buildDatagramSocketServer();

        datagramSocketServerMap.put( datagramSocketServer.getListeningPort(), datagramSocketServer);

        return datagramSocketServer;
    }

    public synchronized DatagramSocketServer getDatagramSocketServer(int port, int mtu) throws IOException {
        DatagramSocketServer datagramSocketServer = getDatagramSocketServer(port);
        // The mtu is changed on the shared instance, so it applies to every holder of this port's
        // server.
        if(datagramSocketServer.getMtu() != mtu) {
            datagramSocketServer.setMtu(mtu);
        }
        return datagramSocketServer;
    }

	public synchronized DatagramSocketServer getDatagramSocketServer(int port) throws IOException {
		DatagramSocketServer datagramSocketServer = datagramSocketServerMap.get(port);

		if( datagramSocketServer == null){
            // A missing entry creates a server that reserves the port; if that throws, nothing is
            // stored.
            datagramSocketServer = new DatagramSocketServer(port);
			datagramSocketServerMap.put(port, datagramSocketServer);
		}
		return datagramSocketServer;
	}
	
	public synchronized void removeDatagramSocketServer(int port){
		DatagramSocketServer removed =datagramSocketServerMap.remove(port);
		// A server that is already Closed is only dropped from the map; close failures are logged,
		// not thrown.
		if( removed != null && !removed.getState().equals(DatagramSocketServer.State.Closed)) {
			try {
				removed.close();
			}
			catch(Exception e){
				logger.warn(e);
			}
		}
	}
		
	public synchronized void dispose() {						
		// ConcurrentHashMap's weakly consistent key-set view allows entries to be removed during
		// this iteration.
		datagramSocketServerMap.keySet().forEach(port -> removeDatagramSocketServer(port));		
	}
		
}
