package net.calbedex.utils.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.calbedex.utils.AnnotationExclusionStrategy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that aids to fetch the necessary serializer/deserializer
 * based upon the provided object or to obtain the corresponding the object out of
 * a JSON string.
 *
 */
public class JsonMapper {

    // Date format used for un/wrapping JSON. XXX writes the offset, "Z" for UTC, and reads it back.
    private static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    /**
     * Created on the first getInstance call. All serializer and deserializer registrations live on
     * this one instance.
     */
    private static JsonMapper instance = null;
    /**
     * Keyed by class, so registering a class again replaces its adapter. Entries are registered as
     * type hierarchy adapters, so they also cover subclasses.
     */
    private Map<Class<?>, JsonSerializer<?>> serializerMap = new HashMap<>();
    private Map<Class<?>, JsonDeserializer<?>> deserializerMap = new HashMap<>();

    /**
     * Constructor.
     */
    private JsonMapper() {
    }

    public static JsonMapper getInstance() {

        return instance == null ? (instance = new JsonMapper()) : instance;
    }

    /**
     * add new serializer
     *
     * @param clazz          key class to serialize to JSON
     * @param jsonSerializer class and generic specific serialize method
     */
    public void addJsonSerializer(Class<?> clazz, JsonSerializer<?> jsonSerializer) {
        serializerMap.put(clazz, jsonSerializer);
    }

    /**
     * add new deserializer
     *
     * @param clazz            key class to deserialize to JSON
     * @param jsonDeserializer class and generic specific deserialize method
     */
    public void addJsonDeserializer(Class<?> clazz, JsonDeserializer<?> jsonDeserializer) {
        deserializerMap.put(clazz, jsonDeserializer);
    }

    /**
     * remove serializer
     *
     * @param clazz remove key class to serialize to JSON
     */
    public void removeJsonSerializer(Class<?> clazz) {
        serializerMap.remove(clazz);
    }

    /**
     * remove deserializer
     *
     * @param clazz remove key class to deserialize to JSON
     */
    public void removeJsonDeserializer(Class<?> clazz) {
        deserializerMap.remove(clazz);
    }

    /**
     * Converts a {@link JSONObject} into a object of type {@link Type}.<br>
     * Used to obtain a collection of objects.
     *
     * @param <T>      returning class type
     * @param json     input {@link JSONObject} to be parsed
     * @param typeOfT  type of the object to obtain
     * @return the resulting object, or {@code null} if no object is parsed ({@code json} has no valid JSON object)
     * @see Gson#fromJson(String json, Type typeOfT)
     * @throws com.google.gson.JsonSyntaxException If {@code json} contains errors
     */
    public <T> T getObjectFromJSON(JSONObject json, Type typeOfT) throws JsonSyntaxException {
        GsonBuilder gsonBuilder = buildDeserializerGsonBuilder();

        // A new Gson is built from the current deserializer map on every call, so registrations
        // take effect on the next call.
        return gsonBuilder.create().fromJson(json.toString(), typeOfT);
    }

    /**
     * Converts a {@link JSONObject} into a object of type {@link T}.<br>
     * Used to obtain a single object.
     *
     * @param <T>         returning class type
     * @param json        input {@link JSONObject} to be parsed
     * @param returnClass class of the object to obtain
     * @return the resulting object, or {@code null} if no object is parsed ({@code json} has no valid JSON object)
     * @see Gson#fromJson(String json, Class classOfT)
     * @throws com.google.gson.JsonSyntaxException If {@code json} contains errors
     */
    public <T> T getObjectFromJSON(JSONObject json, Class<T> returnClass) throws JsonSyntaxException {
        GsonBuilder gsonBuilder = buildDeserializerGsonBuilder();

        return gsonBuilder.create().fromJson(json.toString(), returnClass);
    }

    /**
     * Converts a {@link String} into a object of type {@link T}.<br>
     * Used to obtain a single object.
     *
     * @param <T>         returning class type
     * @param stringObject input {@link String} to be parsed
     * @param returnClass class of the object to obtain
     * @return the resulting object, or {@code null} if no object is parsed ({@code stringObject} has no valid JSON object)
     * @see Gson#fromJson(String stringObject, Class classOfT)
     * @throws com.google.gson.JsonSyntaxException If {@code stringObject} contains errors
     */
    public <T> T getObjectFromString(String stringObject, Class<T> returnClass) throws JsonSyntaxException, JSONException {
        // The text is parsed and re-serialized by org.json first, so malformed input fails there
        // with JSONException before Gson sees it.
        String formattedJson = formatJson(stringObject);

        GsonBuilder gsonBuilder = buildDeserializerGsonBuilder();

        return gsonBuilder.create().fromJson(formattedJson, returnClass);
    }

    /**
     * Converts a {@link String} into a object of type {@link Type}.<br>
     * Used to obtain a collection of objects.
     *
     * @param <T>      returning class type
     * @param stringObject     input {@link String} to be parsed
     * @param typeOfT  type of the object to obtain
     * @return the resulting object, or {@code null} if no object is parsed ({@code stringObject} has no valid JSON object)
     * @see Gson#fromJson(String json, Type typeOfT)
     * @throws com.google.gson.JsonSyntaxException If {@code stringObject} contains errors
     */
    public <T> T getObjectFromString(String stringObject, Type typeOfT) throws JsonSyntaxException, JSONException {
        String formattedJson = formatJson(stringObject);

        GsonBuilder gsonBuilder = buildDeserializerGsonBuilder();

        return gsonBuilder.create().fromJson(formattedJson, typeOfT);
    }

    private String formatJson(String stringObject) throws JSONException {
        String formattedJson;
        // Input is read as an array when its first character past leading whitespace is '['.
        // Anything else is parsed as an object.
        if (stringObject.trim().startsWith("[")) {
            final JSONArray jsonArray = new JSONArray(escapeJsonString(stringObject));
            formattedJson = jsonArray.toString();
        } else {
            final JSONObject jsonObject = new JSONObject(escapeJsonString(stringObject));
            formattedJson = jsonObject.toString();
        }

        return formattedJson;
    }

    /**
     * Escapes raw line breaks inside quoted values, which org.json rejects. Line breaks between
     * tokens are whitespace and stay as they are.
     */
    private String escapeJsonString(String stringObject) {
        StringBuilder escaped = new StringBuilder();
        boolean quoted = false;
        boolean escaping = false;
        for (char c : stringObject.toCharArray()) {
            if (quoted && c == '\n') {
                escaped.append("\\n");
            } else if (quoted && c == '\r') {
                escaped.append("\\r");
            } else {
                escaped.append(c);
            }
            quoted = quoted != (c == '"' && !escaping);
            escaping = quoted && c == '\\' && !escaping;
        }
        return escaped.toString();
    }

    /**
     * Converts a object to {@link String}.
     * Used to obtain a generic {@link String}.
     *
     * @param object          input object to be converted
     * @return the resulting {@link String}
     * @see Gson#toJson(Object)
     */
    public String getStringJsonFromObject(Object object) {
        // Same settings as buildSerializeGsonBuilder but without the exclusion strategy, so
        // annotated fields are written too.
        GsonBuilder gsonBuilder = new GsonBuilder();
        serializerMap.keySet().forEach((clazz) -> {
            gsonBuilder.registerTypeHierarchyAdapter(clazz, serializerMap.get(clazz));
        });
        gsonBuilder.setDateFormat(DATE_FORMAT);
        gsonBuilder.disableHtmlEscaping();
        return gsonBuilder.create().toJson(object);
    }

    /**
     * Converts a object to {@link String}.
     * Used to obtain a generic {@link String} this method excludes the fields filtered by {@link AnnotationExclusionStrategy}.
     *
     * @param object          input object to be converted
     * @return the resulting {@link String}
     * @see Gson#toJson(Object)
     */
    public String getStringJsonFromObjectExcludingFields(Object object) {
        return buildSerializeGsonBuilder().create().toJson(object);
    }

    /**
     * Creates a GsonBuilder on deserialization mode (converts Strings into objects) and includes only specific hierarchy adapters
     * and excludes the fields filtered by {@link AnnotationExclusionStrategy}, those not found in the hierarchy adapters will be
     * parsed assuming that are POJOs
     *
     * @return a {@link GsonBuilder} configured in deserialization mode
     */
    public GsonBuilder buildConverterGsonBuilder() {
        // Starts from the serialization builder, so its date format and exclusion strategy also
        // apply when reading.
        GsonBuilder gsonBuilder = buildSerializeGsonBuilder();
        deserializerMap.keySet().forEach((clazz) -> {
            gsonBuilder.registerTypeHierarchyAdapter(clazz, deserializerMap.get(clazz));
        });

        return gsonBuilder;
    }

    /**
     * Creates a GsonBuilder on serialization mode (converts objects into Strings) and includes only the field inside the class
     * excludes the fields filtered by {@link AnnotationExclusionStrategy}, those not found in the hierarchy adapters will be
     * parsed assuming that are POJOs
     *
     * @return a {@link GsonBuilder} configured in serialization mode
     */
    public GsonBuilder buildSerializeGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        serializerMap.keySet().forEach((clazz) -> {
            gsonBuilder.registerTypeHierarchyAdapter(clazz, serializerMap.get(clazz));
        });
        gsonBuilder.setDateFormat(DATE_FORMAT);
        gsonBuilder.disableHtmlEscaping();
        // In Gson this strategy applies in both directions, so excluded fields are also skipped
        // when this builder reads JSON.
        gsonBuilder.setExclusionStrategies(new AnnotationExclusionStrategy());
        return gsonBuilder;
    }

    /**
     * Creates a GsonBuilder on deserialization mode (converts Strings into objects) and includes only specific hierarchy adapters
     * those not found in the hierarchy adapters will be parsed assuming that are POJOs
     *
     * @return a {@link GsonBuilder} configured in deserialization mode
     */
    public GsonBuilder buildDeserializerGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        deserializerMap.keySet().forEach((clazz) -> {
            gsonBuilder.registerTypeHierarchyAdapter(clazz, deserializerMap.get(clazz));
        });
        // No exclusion strategy is set here, so fields skipped on output are still read on input.
        gsonBuilder.setDateFormat(DATE_FORMAT);

        return gsonBuilder;
    }

    public String getDateFormat() {
        return DATE_FORMAT;
    }

    public void setDateFormat(String dateFormat) {
        // DATE_FORMAT is static, so every builder made afterwards uses the new pattern. In the
        // default pattern the quoted 'T' is a literal character and XXX is the time zone's offset.
        DATE_FORMAT = dateFormat;
    }
}
