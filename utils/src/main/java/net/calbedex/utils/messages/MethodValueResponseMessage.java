package net.calbedex.utils.messages;

/**
 * Class for method messages with response
 * @param <T>   Message value type.
 */
public abstract class MethodValueResponseMessage<T> extends MethodValueMessage<T> {

    /**
     * Code and description have no getters, but Gson still writes these private fields under their
     * own names. Code stays 0 unless a constructor sets it.
     */
    private int code = 0;

    private String description;


    /**
     * Main constructor.
     * @param value         Message value.
     * @param code          Message code.
     * @param description   Message description.
     */
    public MethodValueResponseMessage(T value, int code, String description) {
        super(value);
        this.code = code;
        this.description = description;
    }

    /**
     * Constructor without value.
     * @param code          Message code.
     * @param description   Message description.
     */
    public MethodValueResponseMessage(int code, String description) {
        // Leaves value null. Method is still filled from getMethod().
        this.code = code;
        this.description = description;
    }

    /**
     * Empty constructor.
     */
    public MethodValueResponseMessage() {
    }

    /**
     * Constructor.
     * @param value         Message value.
     */
    public MethodValueResponseMessage(T value) {
        super(value);
    }
}
