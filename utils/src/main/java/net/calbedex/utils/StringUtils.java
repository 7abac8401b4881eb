/*
 * Small text helpers: a digits-only test, and URL encoding that writes spaces as "%20".
 */
package net.calbedex.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {

    public static final String EMPTY = "";

    /**
     * True for a non-empty text made of digits only.
     */
    public static boolean isNumeric(String value) {
        return value != null && !value.isEmpty() && value.chars().allMatch(Character::isDigit);
    }

    /**
     * URL-encodes the value with spaces written as "%20": "a b+c" becomes "a%20b%2Bc".
     */
    public static String urlEncode(String value, String encoding) throws UnsupportedEncodingException {
        // URLEncoder writes a literal plus as "%2B", so every "+" in its output stands for a space
        // and the replace changes only spaces.
        return URLEncoder.encode(value, encoding).replace("+", "%20");
    }
}
