/*
 * A Gson model: the JSON keys status and msg fill status and message, and a missing key leaves
 * them at 0 or null.
 */
package app.support;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of the search host's answers: status 1 is success, msg tells why not.
 */
public class BaseResponse {
    @SerializedName("status")
    public int status;
    @SerializedName("msg")
    public String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
