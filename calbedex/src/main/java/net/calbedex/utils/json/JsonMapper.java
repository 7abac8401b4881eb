/*
 * Converts Java objects to JSON text and back with Gson, and accepts org.json JSONObject values or
 * raw strings as input. Class-keyed serializers and deserializers kept in two static maps are
 * shared by every call. Each conversion builds a new GsonBuilder from the current map contents and
 * date pattern, so adding or removing an adapter, or calling setDateFormat, affects only
 * conversions started afterwards. Serialization uses only the serializer map and deserialization
 * only the deserializer map.
 */
package net.calbedex.utils.json;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import net.calbedex.utils.AnnotationExclusionStrategy;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapper {
	/**
	 * Each key is registered with registerTypeHierarchyAdapter, so its adapter also handles
	 * subclasses of the key; adding the same class again replaces the earlier adapter.
	 */
	private static Map<Class<?>, JsonSerializer<?>> serializerMap = new HashMap<>();
	private static Map<Class<?>, JsonDeserializer<?>>  deserializerMap = new HashMap<>();
	/**
	 * The pattern's XXX writes the time zone's offset, "Z" for UTC, and reads it back, so an
	 * instant stays the same on every machine. setDateFormat changes this for all later reads and
	 * writes.
	 */
	private static String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	
	public static void addJsonSerializer(Class<?> clazz, JsonSerializer<?> jsonSerializer) {
		serializerMap.put(clazz, jsonSerializer);
	}
	
	public static void addJsonDeserializer(Class<?> clazz, JsonDeserializer<?> jsonDeserializer) {
		deserializerMap.put(clazz, jsonDeserializer);
	}
	
	public static void removeJsonSerializer(Class<?> clazz) {
		serializerMap.remove(clazz);
	}
	
	public static void removeJsonDeserializer(Class<?> clazz) {
		deserializerMap.remove(clazz);
	}
	
	
	public static <T> T getObjectFromJSON(JSONObject jsonObject, Type typeOfT) throws JsonSyntaxException {		
		 GsonBuilder gsonBuilder = JsonMapper.buildDeserializerGsonBuilder();
		
		return gsonBuilder.create().fromJson(jsonObject.toString(), typeOfT);
	}
	
	public static <T> T getObjectFromJSON(JSONObject jsonObject, Class<T> returnClass) throws JsonSyntaxException {		
		GsonBuilder gsonBuilder = JsonMapper.buildDeserializerGsonBuilder();

		return gsonBuilder.create().fromJson(jsonObject.toString(), returnClass);
	}
	
	/**
	 * The text is escaped and parsed by JSONObject before Gson sees it, so it must hold a JSON
	 * object, and malformed text fails with JSONException before Gson runs.
	 */
	public static <T> T getObjectFromString(String stringObject, Class<T> returnClass) throws JsonSyntaxException, JSONException {
		JSONObject jsonObject = new JSONObject(escapeJsonString(stringObject));
		
		GsonBuilder gsonBuilder = JsonMapper.buildDeserializerGsonBuilder();

		return gsonBuilder.create().fromJson(jsonObject.toString(), returnClass);
	}
	
	public static <T> T getObjectFromString(String stringObject, Type typeOfT) throws JsonSyntaxException, JSONException {
		JSONObject jsonObject = new JSONObject(escapeJsonString(stringObject));
		
		GsonBuilder gsonBuilder = JsonMapper.buildDeserializerGsonBuilder();

		return gsonBuilder.create().fromJson(jsonObject.toString(), typeOfT);
	}

	// Escapes raw line breaks inside quoted values so they survive JSON parsing. Line breaks
	// between tokens are whitespace and stay as they are.
	private static String escapeJsonString(String stringObject) {
		StringBuilder escaped = new StringBuilder();
		boolean quoted = false;
		boolean escaping = false;
		for (char c : stringObject.toCharArray()) {
			// A line break is checked before the quote state is updated for the current character,
			// so a break right after an opening quote is already treated as inside the value.
			if (quoted && c == '\n') {
				escaped.append("\\n");
			} else if (quoted && c == '\r') {
				escaped.append("\\r");
			} else {
				escaped.append(c);
			}
			// An unescaped quote flips the in-string state. On the next line, escaping is true
			// only after an odd run of backslashes inside a string: in "a\"b" the middle quote
			// leaves the string open, while in "a\\" the last quote closes it.
			quoted = quoted != (c == '"' && !escaping);
			escaping = quoted && c == '\\' && !escaping;
		}
		return escaped.toString();
	}
	
	public static String getStringJsonFromObject(Object object) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		
		serializerMap.keySet().forEach(clazz -> gsonBuilder.registerTypeHierarchyAdapter(clazz, serializerMap.get(clazz)));

		gsonBuilder.setDateFormat(DATE_FORMAT);  
		gsonBuilder.disableHtmlEscaping();
		
		return gsonBuilder.create().toJson(object);
	}
	
	public static String getStringJsonFromObjectExcludingFields(Object object) {
		return JsonMapper.buildSerializeGsonBuilder().create().toJson(object);
	}
	
	/**
	 * Adapters are copied from the map when this is called, so a caller holding the returned
	 * builder doesn't see later registrations or removals.
	 */
	public static GsonBuilder buildSerializeGsonBuilder() {
		 GsonBuilder gsonBuilder = new GsonBuilder();
	
		 serializerMap.keySet().forEach(clazz -> gsonBuilder.registerTypeHierarchyAdapter(clazz, serializerMap.get(clazz)));
		 
		 gsonBuilder.setDateFormat(DATE_FORMAT);
		 gsonBuilder.disableHtmlEscaping();
		 gsonBuilder.setExclusionStrategies(new AnnotationExclusionStrategy());
		
		 return gsonBuilder;
	}
	
	/**
	 * No exclusion strategy is applied when reading, and HTML escaping is left at its default
	 * because it only affects output.
	 */
	public static GsonBuilder buildDeserializerGsonBuilder() {
		GsonBuilder gsonBuilder = new GsonBuilder();
			
		deserializerMap.keySet().forEach(clazz -> gsonBuilder.registerTypeHierarchyAdapter(clazz, deserializerMap.get(clazz)));
		
		gsonBuilder.setDateFormat(DATE_FORMAT);
		
		return gsonBuilder;
	}
	
	/**
	 * Every later builder, readers included, uses the new pattern, so dates written under the old
	 * pattern may no longer parse.
	 */
	public static void setDateFormat(String dateFormat) {
		DATE_FORMAT = dateFormat;
	}
	
	public static String getDateFormat() {
		return DATE_FORMAT;
	}
}
