/*
 * Shows a plain alert dialog with the factory-capacity title and explanation and a single OK
 * button.
 */
package support;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import club.antutu.benchmark.R;

/**
 * Tells where the design capacity shown on the capacity loss screen comes from.
 */
public class FactoryTipsDialog extends DialogFragment {

    public static FactoryTipsDialog newInstance() {
        return new FactoryTipsDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.factory_capacity_tips_title)
                .setMessage(R.string.factory_capacity_tips)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
