package net.calbedex.utils.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for messages with "value".
 */
public class ValueMessage<T> {

    /**
     * Gson key for value. Subclasses add method and category beside it.
     */
    public static final String VALUE = "value";

    /**
     * Message value.
     */
    @SerializedName(VALUE)
    protected T value;

    /**
     * Empty Constructor.
     */
    public ValueMessage() {
    }

    /**
     * Constructor.
     * @param value     Message value.
     */
    public ValueMessage(T value) {
        this.value = value;
    }

    /**
     * @return  Message value.
     */
    public T getValue() {
        return value;
    }
}
