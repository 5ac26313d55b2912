/*
 * Read-only answer wrapper; data stays null when the answer has none.
 */
package app.support;

/**
 * The comment server's answer to the rating request: code 1 with the rating as data.
 */
public class PhonePraiseResponse {
    private int code;
    private PhonePraise data;

    public int getCode() {
        return code;
    }

    public PhonePraise getData() {
        return data;
    }
}
