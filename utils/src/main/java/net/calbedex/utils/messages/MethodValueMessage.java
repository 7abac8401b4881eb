package net.calbedex.utils.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Message with "method", "value".
 */
public abstract class MethodValueMessage<T> extends ValueMessage<T> {

    /**
     * getMethod() runs from a field initializer right after ValueMessage's constructor, before any
     * subclass field is set. Overrides should return a constant.
     */
    public static final String METHOD = "method";

    /**
     * Message method.
     */
    @SerializedName(METHOD)
    protected String method = getMethod();

    /**
     * Main constructor.
     * @param value       Message value.
     */
    protected MethodValueMessage(T value) {
        super(value);
    }

    /**
     * Empty constructor.
     */
    protected MethodValueMessage() {
    }


    /**
     * @return  MethodValueMessage method.
     */
    public abstract String getMethod();
}
