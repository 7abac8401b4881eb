package net.calbedex.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import net.calbedex.utils.AnnotationExclusionStrategy;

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
        assertFalse(JsonMapper.getStringJsonFromObjectExcludingFields(item).contains("secret"));

        Item read = JsonMapper.getObjectFromString(full, Item.class);
        assertEquals(item.when, read.when);
        assertEquals("s", read.secret);
    }
}
