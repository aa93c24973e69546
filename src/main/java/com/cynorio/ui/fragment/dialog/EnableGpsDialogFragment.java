/*
 * show looks in the activity's fragment manager for a dialog under TAG before adding one, so
 * repeated calls while it is showing add no second dialog. The positive button opens the system
 * location settings screen, and Cancel just closes the dialog.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cynorio.R;

/**
 * Tells that GPS is off and opens the location settings.
 */
public class EnableGpsDialogFragment extends DialogFragment {
    private static final String TAG = "EnableGpsDialogFragment";

    /** Shown once per activity while it is open. */
    public static void show(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // A dialog still present under the tag blocks a new one. Once it is dismissed it is
        // removed from the manager, and the next call shows the dialog again.
        if (manager.findFragmentByTag(TAG) == null)
            new EnableGpsDialogFragment().show(manager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.enable_gps_message)
                .setPositiveButton(R.string.enable_gps,
                        (dialog, which) -> startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
