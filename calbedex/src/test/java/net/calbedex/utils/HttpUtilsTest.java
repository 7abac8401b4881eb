/*
 * Exercises HttpUtils against a RecordingHttpServer. The calls cover form posts in two encodings,
 * multipart posts (one of them redirected), JSON posts with and without basic authentication, GETs
 * with query parameters, and query-string parsing. Each test reads server.requests by index, so
 * the order of the calls decides which index holds which request. A redirect adds two entries, one
 * for /moved and one for /target.
 */
package net.calbedex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.calbedex.RecordingHttpServer;
import net.calbedex.RecordingHttpServer.Request;
import net.calbedex.sms.ReceivedSms;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class HttpUtilsTest {

    /**
     * "a b+c" holds both a space and a plus, which the two encodings tell apart: a plain form post
     * writes "a+b%2Bc", while the sock flag writes "a%20b%2Bc".
     */
    private static final List<NameValuePair> PARAMETERS =
            Arrays.asList(new BasicNameValuePair("k", "a b+c"), new BasicNameValuePair("n", "1"));

    @Test
    public void postsFormsAndFilesFollowingRedirects() throws Exception {
        try (RecordingHttpServer server = new RecordingHttpServer()) {
            HttpUtils.excutePost(server.url + "/form", PARAMETERS);
            HttpUtils.excutePost(server.url + "/sock", PARAMETERS, true);
            Map.Entry<String, byte[]> file = new AbstractMap.SimpleEntry<>("file", "hi".getBytes());
            // Posting to /moved records two requests, at indexes 2 and 3, and the loop below
            // checks that the multipart body was sent again to /target.
            HttpUtils.excutePost(server.url + "/moved", PARAMETERS, file);

            assertEquals("k=a+b%2Bc&n=1", server.requests.get(0).body);
            assertEquals("k=a%20b%2Bc&n=1", server.requests.get(1).body);
            assertEquals("/target", server.requests.get(3).uri);
            for (Request multipart : server.requests.subList(2, 4)) {
                assertTrue(multipart.headers.getFirst("Content-Type").startsWith("multipart/form-data"));
                // Each multipart body must hold a part named file with the expected content line,
                // and the k value sent as is, without URL encoding.
                assertTrue(multipart.body.contains("name=\"file\"\r\n")
                        && multipart.body.contains("\r\n\r\naGk=\r\n") && multipart.body.contains("\r\n\r\na b+c\r\n"));
            }
        }
    }

    @Test
    public void postsJsonWithBasicAuth() throws Exception {
        try (RecordingHttpServer server = new RecordingHttpServer()) {
            HttpUtils.excutePost(server.url + "/json", new ReceivedSms("123", "adiós mañana €"), "user:password");
            // An empty credential string must add no Authorization header, as the assertion on
            // index 1 checks.
            HttpUtils.excutePost(server.url + "/json", new ReceivedSms("123", "hola"), "");

            Request authorized = server.requests.get(0);
            assertEquals("{\"origen\":\"123\",\"mensaje\":\"adiós mañana €\"}", authorized.body);
            assertEquals("application/json", authorized.headers.getFirst("Content-Type"));
            assertEquals("Basic dXNlcjpwYXNzd29yZA==", authorized.headers.getFirst("Authorization"));
            assertNull(server.requests.get(1).headers.getFirst("Authorization"));
        }
    }

    @Test
    public void getsWithParametersAndReadsTheReply() throws Exception {
        try (RecordingHttpServer server = new RecordingHttpServer()) {
            ReceivedSms reply = HttpUtils.getObjectFromResponse(
                    HttpUtils.executeGet(server.url + "/get?", PARAMETERS), ReceivedSms.class);
            HttpUtils.executeGet(server.url + "/moved");
            HttpUtils.executeGet(server.url + "/auth?", PARAMETERS, "user:password");
            // With an empty parameter list the URL is expected unchanged, with no "?" added.
            HttpUtils.executeGet(server.url + "/auth", Collections.emptyList(), "user:password");

            assertEquals("hola", reply.getMensaje());
            // With parameters and no credentials a trailing "&" is kept after the last pair; with
            // credentials, at index 3, no trailing "&" is expected.
            assertEquals("/get?k=a+b%2Bc&n=1&", server.requests.get(0).uri);
            assertEquals("/target", server.requests.get(2).uri);
            assertEquals("/auth?k=a+b%2Bc&n=1", server.requests.get(3).uri);
            assertEquals("Basic dXNlcjpwYXNzd29yZA==", server.requests.get(3).headers.getFirst("Authorization"));
            assertEquals("/auth", server.requests.get(4).uri);
        }
    }

    @Test
    public void queryStringKeepsOnlyKeyValuePairs() {
        // The expected map drops "b" (no '='), "c=2=3" (two '=') and "d=" (an empty value), and
        // keeps only "a=1".
        assertEquals(Collections.singletonMap("a", "1"), HttpUtils.queryStringToMap("a=1&b&c=2=3&d="));
    }
}
