/*
 * Holds no state and is not itself a fragment. show builds an AlertDialogFragment whose OK sends a
 * close-session packet through the activity's client; the empty negative listener is there only to
 * make AlertDialogFragment add Cancel.
 */
package com.cynorio.ui.fragment.dialog;

import com.cynorio.R;
import com.cynorio.socket.packet.CloseSessionPacket;
import com.cynorio.ui.activity.BaseActivity;

/**
 * Asks before the session is closed, then asks the server to close it.
 */
public class ConfirmCloseSessionDialogFragment {
    public static void show(final BaseActivity activity) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setMessage(activity.getString(R.string.confirm_close_session));
        dialog.setPositiveButtonClickListener((d, which) -> activity.app.getClient().send(new CloseSessionPacket()));
        dialog.setNegativeButtonClickListener((d, which) -> { });
        dialog.show(activity);
    }
}
