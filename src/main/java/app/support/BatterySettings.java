/*
 * Shows a one-button AlertDialog with the charge_time_tips text, and OK only dismisses it. As a
 * DialogFragment, the dialog is rebuilt through onCreateDialog after a configuration change, so it
 * needs no saved state.
 */
package app.support;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import club.antutu.benchmark.R;

/**
 * Tells how the battery tab works out the time a charge still needs.
 */
public class BatterySettings extends DialogFragment {

    public static BatterySettings getInstance() {
        return new BatterySettings();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(R.string.charge_time_tips)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
