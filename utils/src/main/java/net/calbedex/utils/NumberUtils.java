/*
 * Parses decimal text to an Integer without throwing: "12" gives 12, while "1.5" or "99999999999"
 * give the fallback.
 */
package net.calbedex.utils;

public class NumberUtils {

    /**
     * The integer the value holds, or the fallback for null or text that is not an integer.
     */
    public static Integer parseInteger(String value, Integer fallback) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
