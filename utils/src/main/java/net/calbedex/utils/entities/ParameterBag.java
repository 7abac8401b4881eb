/*
 * Ordered map of message parameters whose values may be any object. parse fills it from a
 * URL-encoded "k=v&" string, and getString and getInteger convert the stored values when they are
 * read.
 */
package net.calbedex.utils.entities;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;

import net.calbedex.utils.NumberUtils;

/**
 * Parameters of a message, kept in insertion order.
 */
public class ParameterBag extends LinkedHashMap<String, Object> {

    public ParameterBag() {
    }

    public ParameterBag(ParameterBag parameters) {
        super(parameters);
    }

    /**
     * Reads "key=value&" pairs; keys and values are URL-decoded with the given encoding. A pair
     * without '=' gets an empty value.
     */
    public static ParameterBag parse(String data, String encoding) throws UnsupportedEncodingException {
        ParameterBag parameters = new ParameterBag();
        // split drops trailing empty pieces, and the empty check skips pieces left by "&&" or a
        // leading "&". A repeated key overwrites the earlier value but keeps its first position.
        for (String pair : data.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first '=' splits the pair, so "a=b=c" gives key "a" and value "b=c";
            // URLDecoder also turns "+" into a space.
            int separator = pair.indexOf('=');
            String key = separator < 0 ? pair : pair.substring(0, separator);
            String value = separator < 0 ? "" : pair.substring(separator + 1);
            parameters.put(URLDecoder.decode(key, encoding), URLDecoder.decode(value, encoding));
        }
        return parameters;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * The value as an Integer whether it was put as a number or as text, or null when absent or
     * not a number.
     */
    public Integer getInteger(String key) {
        Object value = get(key);
        // A Long of 4294967297 narrows to 1 through intValue, while text outside the int range
        // gives null.
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue())
                : NumberUtils.parseInteger(getString(key), null);
    }
}
