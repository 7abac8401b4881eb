/*
 * Checks three SMS helpers. ReceivedSmsRequest must post the received list as JSON under a fixed
 * path, and return null when nothing listens. SmsStateCounter.initializeObject must key one
 * counter per distinct destination. The last test covers the round-robin index helpers of
 * SmsUtils.
 */
package net.calbedex.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.calbedex.RecordingHttpServer;

import org.apache.http.HttpResponse;
import org.junit.Test;

public class SmsTest {

    /**
     * The second message holds non-ASCII characters, so the body assertion also proves the request
     * is sent in UTF-8, the charset RecordingHttpServer decodes with.
     */
    private static final List<ReceivedSms> RECEIVED =
            Arrays.asList(new ReceivedSms("111", "hola"), new ReceivedSms("222", "adiós mañana €"));

    @Test
    public void postsReceivedMessages() throws Exception {
        try (RecordingHttpServer server = new RecordingHttpServer()) {
            HttpResponse response = ReceivedSmsRequest.sendNewReceivedMessage(server.url, RECEIVED);

            assertEquals(200, response.getStatusLine().getStatusCode());
            assertEquals("/concordia/sms/receiveMessage", server.requests.get(0).uri);
            assertEquals("{\"receivedSmsList\":[{\"origen\":\"111\",\"mensaje\":\"hola\"},"
                    + "{\"origen\":\"222\",\"mensaje\":\"adiós mañana €\"}]}", server.requests.get(0).body);
        }
        int closedPort;
        // Binds a free port and closes it at once, which leaves a port that almost surely has no
        // listener, so the post fails to connect.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertNull(ReceivedSmsRequest.sendNewReceivedMessage("http://127.0.0.1:" + closedPort, RECEIVED));
    }

    @Test
    public void countsOncePerDestination() {
        // The duplicate "a" yields one entry, which starts with the given count of 3 and with 0
        // successes.
        Map<String, SmsStateCounter> counters = SmsStateCounter.initializeObject(Arrays.asList("a", "b", "a"), 3);
        assertEquals(2, counters.size());
        assertEquals(3, counters.get("a").getCantidadSms());
        assertEquals(0, counters.get("a").getCantidadSucc());
    }

    @Test
    public void roundRobinStepsBackAndWraps() {
        List<String> devices = Arrays.asList("d0", "d1", "d2");
        assertEquals("d1", SmsUtils.handleRoundRobin(devices, 1));
        assertEquals(2, SmsUtils.handleRoundRobinIteraciones(devices, 0));
        assertEquals(1, SmsUtils.handleRoundRobinIteraciones(devices, 2));
    }
}
