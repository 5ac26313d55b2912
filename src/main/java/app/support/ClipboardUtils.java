/*
 * Puts text on the system clipboard as a plain-text clip and can echo the same text in a short
 * toast.
 */
package app.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

/**
 * Plain-text copies to the system clipboard.
 */
public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    /** Returns false when there is no clipboard service; showToast shows the copied text. */
    public static boolean copy(Context context, String text, boolean showToast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a clipboard service nothing is copied and no toast is shown.
        if (clipboard == null) {
            return false;
        }
        // The text is used both as the clip's label and as its content.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
        if (showToast) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
