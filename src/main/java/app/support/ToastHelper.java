/*
 * Shows short toasts from any thread, moving the display to the main looper whenever the caller is
 * on another thread.
 */
package app.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts from any thread; a null context shows nothing.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void show(Context context, int textRes) {
        if (context != null) {
            // The string is looked up on the caller's thread, and the overload below then decides
            // which thread shows the toast.
            show(context, context.getString(textRes));
        }
    }

    public static void show(final Context context, final CharSequence text) {
        if (context == null) {
            return;
        }
        // A call made on the main thread shows the toast at once; a call from any other thread
        // posts the same call to the main looper instead of creating the toast there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
