/*
 * Consumer for DatagramSocketServer: applies filters each packet, and receive runs on the
 * listener's own executor.
 */
package net.calbedex.utils.socket;

import java.net.DatagramPacket;

public interface DatagramSocketServerListener {

    public String getIdentifier();

    public boolean applies(DatagramPacket datagramPacket);

    public void receive(DatagramPacket datagramPacket);
}
