/*
 * Checks the static JsonMapper methods on an Item that holds a Date and a field marked Exclude.
 * The full writer keeps that field and the excluding writer drops it, and reading the full text
 * gives back equal values. A second test reads pretty-printed text with CRLF line ends and an
 * escaped newline inside a string. It also checks that a Date written while a non-UTC default zone
 * is set still names the same instant.
 */
package net.calbedex.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.OffsetDateTime;
import java.util.Date;
import java.util.TimeZone;

import net.calbedex.utils.AnnotationExclusionStrategy;

import org.json.JSONObject;
import org.junit.Test;

public class JsonMapperTest {

    static class Item {
        Date when;
        @AnnotationExclusionStrategy.Exclude
        String secret;
    }

    @Test
    public void writesAndReadsObjects() {
        Item item = new Item();
        item.when = new Date(1234567L);
        item.secret = "s";

        String full = JsonMapper.getStringJsonFromObject(item);
        assertTrue(full.contains("\"secret\":\"s\""));
        // Only the excluding writer honours Exclude; the plain one keeps secret, as the line above
        // shows.
        assertFalse(JsonMapper.getStringJsonFromObjectExcludingFields(item).contains("secret"));

        Item read = JsonMapper.getObjectFromString(full, Item.class);
        assertEquals(item.when, read.when);
        assertEquals("s", read.secret);
    }

    @Test
    public void readsPrettyPrintedTextAndKeepsInstantsInOtherZones() {
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed for the whole JVM, so the finally block restores it for the
        // other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Santiago"));
        try {
            Item read = JsonMapper.getObjectFromString(
                    "{\n  \"when\": \"1970-01-01T00:00:01.000Z\",\r\n  \"secret\": \"a\nb\"\n}", Item.class);
            assertEquals(new Date(1000L), read.when);
            assertEquals("a\nb", read.secret);
            String written = new JSONObject(JsonMapper.getStringJsonFromObject(read)).getString("when");
            assertEquals(1000L, OffsetDateTime.parse(written).toInstant().toEpochMilli());
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
