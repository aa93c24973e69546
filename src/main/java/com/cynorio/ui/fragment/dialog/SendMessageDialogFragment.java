/*
 * The dialog wraps an EditText created in code. Its text is read only when Send is pressed, then
 * trimmed and sent as one message packet through the app's client. Cancel discards it.
 */
package com.cynorio.ui.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.socket.packet.MessagePacket;

/**
 * Sends the typed text to the dispatcher; an empty text is not sent.
 */
public class SendMessageDialogFragment extends DialogFragment {

    public static void show(FragmentActivity activity) {
        new SendMessageDialogFragment().show(activity.getSupportFragmentManager(), "SendMessageDialogFragment");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText editText = new EditText(requireActivity());
        editText.setHint(R.string.message_hint);
        final App app = (App) requireActivity().getApplication();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.send_message)
                .setView(editText)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    // Trimming makes whitespace-only input count as empty: "  hi " is sent as
                    // "hi", and "   " is not sent at all.
                    String text = editText.getText().toString().trim();
                    if (!text.isEmpty())
                        app.getClient().send(new MessagePacket(text));
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
