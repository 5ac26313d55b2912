/*
 * Gives the app's activities a shared start-up. onCreate can switch the window to full screen,
 * initActionBar fills actionBar, and beforeBack closes the keyboard before the screen leaves.
 */
package app.support;

import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's activities. A subclass that puts KEY_FULL_SCREEN into the bundle it hands to
 * onCreate gets a full-screen window without an action bar; the others call initActionBar()
 * after setContentView and then set up actionBar.
 */
public class BaseActivity extends AppCompatActivity {
    public static final String KEY_FULL_SCREEN = "key_is_full_screen";

    protected ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read from the Bundle passed to onCreate, so it applies only when that Bundle
        // is non-null and holds KEY_FULL_SCREEN as true.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_FULL_SCREEN, false)) {
            // Window features must be requested before any content is set, so a subclass calls
            // setContentView only after super.onCreate.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            StatusBarUtil.setFullScreen(this);
        }
    }

    /** Subclasses override it to set up the bar, calling super first. */
    protected void initActionBar() {
        // Null when the theme provides no action bar, so subclasses check it before use.
        actionBar = getSupportActionBar();
    }

    /** Called by a screen before it leaves through back: closes the soft keyboard. */
    protected void beforeBack() {
        KeyboardUtils.hideKeyboard(getCurrentFocus());
    }
}
