/*
 * Round-trips a SockMessage whose text needs URL escaping: toString writes "cmd=" first, then each
 * pair as "key=value&" with spaces as "%20", and parsing its bytes gives back the command, the
 * text and the same string.
 */
package net.calbedex.utils.entities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SockMessageTest {

    @Test
    public void writesAndReadsBackAMessage() throws Exception {
        SockMessage message = new SockMessage(5);
        message.put("text", "a b+c&d=e ñ");

        String text = message.toString();
        assertEquals("cmd=5&text=a%20b%2Bc%26d%3De%20%C3%B1&", text);
        SockMessage read = SockMessage.buildFromByteArray(message.toByteArray());
        assertEquals(Integer.valueOf(5), read.getCommand());
        assertEquals("a b+c&d=e ñ", read.getString("text"));
        assertEquals(text, read.toString());
    }
}
