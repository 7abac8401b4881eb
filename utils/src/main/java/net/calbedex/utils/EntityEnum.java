/*
 * Lets enums of numeric codes be found from text in any of three forms: the code, the constant
 * name or the description.
 */
package net.calbedex.utils;

import java.util.Arrays;

/**
 * Implemented by enums of codes, each constant having a numeric code and a description.
 */
public interface EntityEnum {

    int getCode();

    String getDescription();

    /**
     * The constant of the enum type whose code (as text), name or description equals the value, or
     * null when none does.
     */
    static <T extends EntityEnum> T get(Class<T> type, String value) {
        // Constants are tried in declaration order and the first match wins. For example, "1",
        // "RED" and "Rojo" all give the test Color RED. value must not be null, because the
        // description check calls value.equals.
        return Arrays.stream(type.getEnumConstants())
                .filter(constant -> String.valueOf(constant.getCode()).equals(value)
                        || ((Enum<?>) constant).name().equals(value)
                        || value.equals(constant.getDescription()))
                .findFirst()
                .orElse(null);
    }
}
