/*
 * Callers create the fragment, set the message and listeners through the setters, then call show.
 * onCreateDialog builds the dialog from those fields, so the setters must run before the dialog is
 * created. A positive listener may be null, in which case OK only closes the dialog. The negative
 * listener decides whether a Cancel button exists at all.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A message with an OK button, and a Cancel button when a negative listener is set.
 */
public class AlertDialogFragment extends DialogFragment {
    private String message;
    private DialogInterface.OnClickListener positiveButtonClickListener;
    private DialogInterface.OnClickListener negativeButtonClickListener;

    public static AlertDialogFragment newInstance() {
        return new AlertDialogFragment();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
        positiveButtonClickListener = listener;
    }

    public void setNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
        negativeButtonClickListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, positiveButtonClickListener);
        // Cancel appears only when a negative listener is set, which is why the confirm helpers
        // pass an empty lambda just to get the button.
        if (negativeButtonClickListener != null)
            builder.setNegativeButton(android.R.string.cancel, negativeButtonClickListener);
        return builder.create();
    }

    public void show(FragmentActivity activity) {
        // Every instance uses the same fixed tag in the activity's fragment manager.
        show(activity.getSupportFragmentManager(), "AlertDialogFragment");
    }
}
