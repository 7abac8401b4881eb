/*
 * Checks the text form and parsing of SockMessage. "cmd" is written first and every pair ends in
 * "&". A number put in survives as an Integer, and an upper-case "CMD" key is accepted. A missing
 * or non-numeric command is rejected, and zero padding after the text is ignored. The last tests
 * cover the semicolon codec for integer arrays and the file summary of SockMessageData.
 */
package net.calbedex.utils.entities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.AbstractMap;
import java.util.Arrays;

import org.junit.Test;

public class SockMessageTest {

    @Test
    public void writesAndReadsBackAMessage() throws Exception {
        SockMessage message = new SockMessage(7);
        message.put("text", "a b+c&d=e ñ");
        message.put("n", 3);

        assertEquals("cmd=7&text=a%20b%2Bc%26d%3De%20%C3%B1&n=3&", message.toString());
        SockMessage read = SockMessage.buildFromByteArray(message.toByteArray());
        assertEquals(Integer.valueOf(7), read.getCommand());
        assertEquals("a b+c&d=e ñ", read.getString("text"));
        assertEquals(Integer.valueOf(3), read.getInteger("n"));
        assertEquals(message.toString(), read.toString());
    }

    @Test
    public void codesAnIntegerListAsSemicolonList() {
        // Zero and null both become empty slots, each slot ending in ";". Reading back gives null
        // for every empty slot, so a 0 returns as null.
        assertEquals("3;;;5;", SockMessage.intToStrSin0(new Integer[]{3, 0, null, 5}));
        assertArrayEquals(new Integer[]{3, null, null, 5}, SockMessage.strToIntSin0("3;;;5;"));
    }

    @Test
    public void describesAttachedFiles() {
        SockMessageData data = new SockMessageData(new SockMessage(1));
        data.addFile(new AbstractMap.SimpleEntry<>("a.txt", new byte[4]));
        assertEquals("cmd=1& file: a.txt, lenght: 4", data.toString());
    }

    @Test
    public void readsTheCommandOrRejectsTheMessage() throws Exception {
        assertEquals(Integer.valueOf(4), SockMessage.buildFromString("CMD=4&x=y&", "utf-8").getCommand());
        assertThrows(MalformedSockMessageException.class, () -> SockMessage.buildFromString("x=y&", "utf-8"));
        assertThrows(MalformedSockMessageException.class, () -> SockMessage.buildFromString("cmd=abc&", "utf-8"));

        // Pads the bytes to 32 with zeros, as a fixed-size datagram buffer would be.
        byte[] padded = Arrays.copyOf("cmd=2&k=v&".getBytes(StandardCharsets.UTF_8), 32);
        SockMessage read = SockMessage.buildFromByteArray(padded);
        assertEquals(Integer.valueOf(2), read.getCommand());
        assertEquals("v", read.getString("k"));
    }
}
