/*
 * Exercises the shared JsonMapper instance. The tests cover writing with and without Exclude
 * fields, reading into plain and generic list types, and adding and removing custom adapters while
 * running. They also keep Date instants across time zones, convert EntityEnum values from several
 * input forms, and check the keys written for message classes. Every test that registers an
 * adapter removes it in finally, or the later tests would see the changed output.
 */
package net.calbedex.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.time.OffsetDateTime;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.calbedex.utils.AnnotationExclusionStrategy;
import net.calbedex.utils.EntityEnum;
import net.calbedex.utils.NoEntityEnumSerialization;
import net.calbedex.utils.json.converter.EntityEnumConverter;
import net.calbedex.utils.messages.CategoryMethodValueMessage;
import net.calbedex.utils.messages.MethodValueResponseMessage;

import org.json.JSONObject;
import org.junit.Test;

public class JsonTest {

    static class Item {
        String name;
        Date when;
        @AnnotationExclusionStrategy.Exclude
        String secret;

        Item(String name, Date when, String secret) {
            this.name = name;
            this.when = when;
            this.secret = secret;
        }
    }

    /**
     * Codes 1 and 2 with distinct names and descriptions let the lookup test tell each input form
     * apart.
     */
    enum Color implements EntityEnum {
        RED(1, "Rojo"), BLUE(2, "Azul");

        private final int code;
        private final String description;

        Color(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    @NoEntityEnumSerialization
    enum Shape implements EntityEnum {
        SQUARE;

        public int getCode() {
            return 4;
        }

        public String getDescription() {
            return "Cuadrado";
        }
    }

    static class Sample extends CategoryMethodValueMessage<String> {
        Sample(String value) {
            super(value);
        }

        public String getCategory() {
            return "cat";
        }

        public String getMethod() {
            return "m";
        }
    }

    static class Reply extends MethodValueResponseMessage<Integer> {
        Reply() {
            super(5, 2, "fine");
        }

        public String getMethod() {
            return "r";
        }
    }

    private final JsonMapper mapper = JsonMapper.getInstance();

    @Test
    public void writesAndReadsObjects() {
        Item item = new Item("n", new Date(1234567L), "s");

        String full = mapper.getStringJsonFromObject(item);
        String excluded = mapper.getStringJsonFromObjectExcludingFields(item);
        assertTrue(full.contains("\"secret\":\"s\""));
        assertFalse(excluded.contains("secret"));

        Item read = mapper.getObjectFromString(full, Item.class);
        assertEquals(item.when, read.when);
        assertEquals("s", read.secret);
        // The TypeToken subclass carries the List<Item> element type to Gson; reading with
        // List.class alone would give untyped maps.
        List<Item> list = mapper.getObjectFromString("[" + excluded + "]", new TypeToken<List<Item>>() {}.getType());
        assertEquals("n", list.get(0).name);

        // An adapter for Item replaces the field-by-field output with just the name as a JSON
        // string.
        mapper.addJsonSerializer(Item.class, (JsonSerializer<Item>) (src, type, context) -> new JsonPrimitive(src.name));
        try {
            assertEquals("\"n\"", mapper.getStringJsonFromObject(item));
        } finally {
            mapper.removeJsonSerializer(Item.class);
        }
        // Once the adapter is removed the output equals the first write again, so removal brings
        // back the default form.
        assertEquals(full, mapper.getStringJsonFromObject(item));
    }

    @Test
    public void readsPrettyPrintedTextAndKeepsInstantsInOtherZones() {
        TimeZone zone = TimeZone.getDefault();
        // Moving the JVM default zone shows that reading and writing Dates does not depend on
        // local time; finally puts the zone back.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Santiago"));
        try {
            List<Item> read = mapper.getObjectFromString(
                    "[\n  {\"when\": \"1970-01-01T00:00:01.000Z\",\r\n  \"secret\": \"a\nb\"}\n]",
                    new TypeToken<List<Item>>() {}.getType());
            assertEquals(new Date(1000L), read.get(0).when);
            assertEquals("a\nb", read.get(0).secret);
            String written = new JSONObject(mapper.getStringJsonFromObject(read.get(0))).getString("when");
            // The written text must carry an offset or Z, since OffsetDateTime.parse rejects text
            // without one, and it must name the same 1000 ms instant.
            assertEquals(1000L, OffsetDateTime.parse(written).toInstant().toEpochMilli());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void convertsEntityEnums() {
        // Registered once for the interface, the serializer is expected to cover both Color and
        // Shape, as the next two assertions show; the deserializer covers Color only.
        mapper.addJsonSerializer(EntityEnum.class, new EntityEnumConverter<>(EntityEnum.class));
        mapper.addJsonDeserializer(Color.class, new EntityEnumConverter<>(Color.class));
        try {
            assertEquals("1", mapper.getStringJsonFromObject(Color.RED));
            // Shape carries NoEntityEnumSerialization, so it is written as an object with code and
            // description instead of the bare code that Color gets.
            assertEquals("{\"code\":4,\"description\":\"Cuadrado\"}", mapper.getStringJsonFromObject(Shape.SQUARE));

            // The inputs are a code, a name, a description, an object holding only a description,
            // and unknown text; the unknown text reads as null instead of failing.
            List<Color> colors = mapper.getObjectFromString("[1, \"BLUE\", \"Rojo\", {\"description\": \"Azul\"}, \"none\"]",
                    new TypeToken<List<Color>>() {}.getType());
            assertEquals(Arrays.asList(Color.RED, Color.BLUE, Color.RED, Color.BLUE, null), colors);
        } finally {
            mapper.removeJsonSerializer(EntityEnum.class);
            mapper.removeJsonDeserializer(Color.class);
        }
    }

    @Test
    public void writesMessageKeys() {
        // The category and method getters are expected to appear as keys beside value, even though
        // they are methods rather than fields.
        JSONObject sample = new JSONObject(mapper.getStringJsonFromObject(new Sample("v")));
        assertEquals("cat", sample.getString("category"));
        assertEquals("m", sample.getString("method"));
        assertEquals("v", sample.getString("value"));

        // The constructor arguments 5, 2 and "fine" are expected back as value, code and
        // description.
        JSONObject reply = new JSONObject(mapper.getStringJsonFromObject(new Reply()));
        assertEquals(2, reply.getInt("code"));
        assertEquals("fine", reply.getString("description"));
        assertEquals("r", reply.getString("method"));
        assertEquals(5, reply.getInt("value"));
    }
}
