package net.calbedex.utils.messages;

import com.google.gson.annotations.SerializedName;

/**
 * Message with "category", "method", "value".
 */
public abstract class CategoryMethodValueMessage<T> extends MethodValueMessage<T> {

    /**
     * getCategory() is called from a field initializer during construction, before subclass fields
     * are set. Overrides must not depend on those fields.
     */
    public static final String CATEGORY = "category";

    /**
     * Message category.
     */
    @SerializedName(CATEGORY)
    protected String category = getCategory();

    /**
     * Empty constructor.
     */
    public CategoryMethodValueMessage() {
    }

    /**
     * Constructor.
     * @param value                 Message value.
     */
    public CategoryMethodValueMessage(T value) {
        super(value);
    }

    /**
     * @return  CategoryMethodValueMessage category.
     */
    public abstract String getCategory();

}
