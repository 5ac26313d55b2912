/*
 * Read-only holder for a device model's rating data.
 */
package app.support;

/**
 * The rating of this device's model on the comment server: its id there, the average rating and how many
 * users commented.
 */
public class PhonePraise {
    private Long buId;
    /**
     * The rating and the count are kept as text, as received; buId stays null when it is absent.
     */
    private String rating;
    private String commentCount;

    public Long getBuId() {
        return buId;
    }

    public String getRating() {
        return rating;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
