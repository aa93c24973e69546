/*
 * show puts the label and package name into the arguments, and onCreateDialog reads them back from
 * there, so both survive re-creation of the fragment. The positive button fires a delete intent
 * for that package, leaving the uninstall confirmation to the system.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cynorio.R;

/**
 * Names an installed app the service forbids and offers to uninstall it.
 */
public class ForbiddenAppDialog extends DialogFragment {
    private static final String ARG_LABEL = "label";
    private static final String ARG_PACKAGE_NAME = "package_name";

    public static void show(FragmentActivity activity, String label, String packageName) {
        Bundle args = new Bundle();
        args.putString(ARG_LABEL, label);
        args.putString(ARG_PACKAGE_NAME, packageName);
        ForbiddenAppDialog dialog = new ForbiddenAppDialog();
        dialog.setArguments(args);
        // Using the package name as the tag gives each forbidden app its own tag.
        dialog.show(activity.getSupportFragmentManager(), packageName);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The name is read into a final local for the button lambda, where it becomes a URI such
        // as "package:com.example.app".
        final String packageName = requireArguments().getString(ARG_PACKAGE_NAME);
        return new AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.forbidden_app_message, requireArguments().getString(ARG_LABEL)))
                .setPositiveButton(R.string.uninstall,
                        (dialog, which) -> startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName))))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
