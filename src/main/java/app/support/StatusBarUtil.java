/*
 * Sets the window's full-screen flag and the decor view's full-screen bits. The current visibility
 * bits are kept and the two new ones ORed on, so flags set earlier stay in force.
 */
package app.support;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Full-screen windows (splash, GDPR, screen tests): no status bar, layout under it.
 */
public final class StatusBarUtil {
    private StatusBarUtil() {
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }
}
