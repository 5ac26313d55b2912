/*
 * Pauses Glide requests for an activity, but only when RequestPauseConfig reports enabled and the
 * activity is not finishing.
 */
package app.support;

import android.app.Activity;

import com.bumptech.glide.Glide;

public class ActivityHelper {

    public static void pauseRequests(Activity context) {
        if (RequestPauseConfig.isEnabled())
            if (!context.isFinishing())
                Glide.with(context).pauseRequests();
    }

}
