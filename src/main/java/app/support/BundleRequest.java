/*
 * Holds a Bundle of extras, an action string and an int code in final fields, plus the int
 * constants 0 and 1.
 */
package app.support;

import android.os.Bundle;

public class BundleRequest {
    public static final int KIND_PRIMARY = 0;
    public static final int KIND_SECONDARY = 1;

    public final int code;
    public final Bundle extras;
    public final String action;

    public BundleRequest(Bundle extras, String action, int code) {
        this.extras = extras;
        this.action = action;
        this.code = code;
    }
}
