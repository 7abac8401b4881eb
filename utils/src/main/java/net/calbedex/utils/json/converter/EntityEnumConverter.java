/*
 * Converts EntityEnum values to and from JSON with Gson for one enum class that is fixed at
 * construction. deserialize reduces the input to a single string and hands it, with that class, to
 * EntityEnum.get. serialize writes the bare code, or a code-and-description object for classes
 * annotated with NoEntityEnumSerialization.
 */
package net.calbedex.utils.json.converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import net.calbedex.utils.EntityEnum;
import net.calbedex.utils.NoEntityEnumSerialization;

/**
 * {@link EntityEnum} Gson serializer/deserializer
 *
 * Behavior as follows:
 * - serializes to numeric code unless annotated with {@link NoEntityEnumSerialization}
 * - Source can be numeric code, string description (full value returned from {@link EntityEnum#getDescription()}, or JSON with code,
 *   name or description fields
 *
 */
public class EntityEnumConverter<T extends EntityEnum> implements JsonDeserializer<T>, JsonSerializer<T> {

    /**
     * Target class passed to EntityEnum.get; deserialize does not use the Type argument that Gson
     * supplies.
     */
    private final Class<T> type;

    public EntityEnumConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String value = null;
        if( json.isJsonObject()) {
            JsonObject jsonObject = (JsonObject) json;
            // Keys are checked in the order code, name, description, and the first one present
            // wins, so {"code":3,"name":"X"} yields "3". An object with none of these keys leaves
            // value null.
            if( jsonObject.has("code")) {
                value = jsonObject.get("code").getAsString();
            }
            else if(jsonObject.has("name")) {
                value = jsonObject.get("name").getAsString();
            }
            else if( jsonObject.has("description")) {
                value = jsonObject.get("description").getAsString();
            }
        }
        else {
            value = json.getAsJsonPrimitive().getAsString();
        }

        if(value == null) {
            return null;
        }

        return EntityEnum.get(type, value);
    }

    @Override
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        if( !src.getClass().isAnnotationPresent( NoEntityEnumSerialization.class)) {
            return new JsonPrimitive( src.getCode());
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("code", new JsonPrimitive( src.getCode()));

        String description = src.getDescription();
        // When the description is null, Gson stores a JSON null, so the description key is still
        // written.
        jsonObject.add("description", description != null ? new JsonPrimitive(description) : null);

        return jsonObject;
    }

}
