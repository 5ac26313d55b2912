package app.support;

import android.app.Activity;

public class ActivityHelper {

    public static void pauseRequests(Activity context) {
        // Requests are paused only when the config allows it and the activity is not finishing.
        if (RequestPauseConfig.isEnabled())
            if (!context.isFinishing())
                ImageLoader.with(context).pauseRequests();
    }

}
