/*
 * Shows one-button alert dialogs on a given activity; both methods return silently for a null or
 * finishing activity, whose window is going away. The OK button has no listener, so tapping it
 * only dismisses the dialog.
 */
package app.support

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.example.ABenchMark.R

/**
 * The home screen's notices about the GPU plugin.
 */
object DialogHelper {
    /** Notice type 17: the GPU plugin has been installed. */
    const val FEATURE_GPU_PLUGIN = 17

    /** Tells of a feature that has just become available; unknown types show nothing. */
    @JvmStatic
    fun showFeatureDialog(activity: Activity?, type: Int) {
        if (activity == null || activity.isFinishing || type != FEATURE_GPU_PLUGIN) {
            return
        }
        AlertDialog.Builder(activity)
            .setMessage(R.string.dialog_gpu_plugin_installed)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The plugin's data passed validation; source is the start that needed it (-1 none), after which the
     * user is asked to start the test again.
     */
    @JvmStatic
    fun showValidateDialog(activity: Activity?, source: Int) {
        if (activity == null || activity.isFinishing) {
            return
        }
        // Any source of 0 or more picks the message that asks for the test to be started again;
        // -1, or any other negative value, picks the plain one.
        AlertDialog.Builder(activity)
            .setMessage(if (source >= 0) R.string.dialog_validate_finished_start else R.string.dialog_validate_finished)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
