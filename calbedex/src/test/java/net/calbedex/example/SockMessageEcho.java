/*
 * Sends a SockMessage built from the command-line words, or from a default text, through the
 * shared datagram server to that same server's listening port on loopback. It then prints the
 * command and text that the listener decoded. The listener accepts every packet and completes a
 * future with the parsed message or with the parse error. main waits up to five seconds for that
 * future, and the finally block disposes of the manager whether or not a reply came.
 */
package net.calbedex.example;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.calbedex.utils.entities.SockMessage;
import net.calbedex.utils.socket.DatagramSocketServer;
import net.calbedex.utils.socket.DatagramSocketServerListener;
import net.calbedex.utils.socket.DatagramSocketServerManager;

import org.apache.log4j.BasicConfigurator;

/**
 * Example: sends a SockMessage holding the text of the command line to a UDP server on this
 * machine and prints the message that server received.
 */
public class SockMessageEcho {

    public static void main(String[] args) throws Exception {
        String text = args.length > 0 ? String.join(" ", args) : "hello, calbedex";
        BasicConfigurator.configure();

        DatagramSocketServerManager manager = DatagramSocketServerManager.getInstance();
        try {
            DatagramSocketServer server = manager.getDatagramSocketServer();
            CompletableFuture<SockMessage> received = new CompletableFuture<>();
            server.addListener(new DatagramSocketServerListener() {
                public String getIdentifier() {
                    return "echo";
                }

                public boolean applies(DatagramPacket datagramPacket) {
                    return true;
                }

                public void receive(DatagramPacket datagramPacket) {
                    try {
                        // getData returns the whole packet buffer, which can be longer than the
                        // datagram; the utils test shows buildFromByteArray reading a zero-padded
                        // buffer.
                        received.complete(SockMessage.buildFromByteArray(datagramPacket.getData()));
                    } catch (Exception e) {
                        received.completeExceptionally(e);
                    }
                }
            });

            SockMessage message = new SockMessage(1);
            message.put("text", text);
            byte[] bytes = message.toByteArray();
            server.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), server.getListeningPort()));

            // Throws TimeoutException if no packet arrives in five seconds, or ExecutionException
            // wrapping a parse failure.
            SockMessage reply = received.get(5, TimeUnit.SECONDS);
            System.out.println("command " + reply.getCommand() + ": " + reply.getString("text"));
        } finally {
            manager.dispose();
        }
    }
}
