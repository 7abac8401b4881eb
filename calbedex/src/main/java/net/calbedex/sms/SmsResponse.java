/*
 * Mutable bean pairing an int result code with a text description; it can be filled field by field
 * through the setters or all at once through the two-argument constructor.
 */
package net.calbedex.sms;

/**
 * Bean for the outcome of one send: a result code ({@link SmsEntityEnum#SUCCESS_CODE} on success)
 * and a description.
 */
public class SmsResponse {

    /**
     * Stays zero until set when the no-argument constructor is used.
     */
    private int code;
    private String description;

    public SmsResponse() {
    }

    public SmsResponse(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
