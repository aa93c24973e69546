package com.cynorio.ui.fragment.dialog;

import com.cynorio.R;
import com.cynorio.socket.packet.IllegitimateOrderPacket;
import com.cynorio.ui.activity.BaseActivity;

/**
 * Asks before an order taken outside the dispatcher (an illegitimate order) is reported to the server.
 */
public class ConfirmIllegitimateOrderDialogFragment {
    public static void show(final BaseActivity activity) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setMessage(activity.getString(R.string.confirm_illegitimate_order));
        dialog.setPositiveButtonClickListener((d, which) -> activity.app.getClient().send(new IllegitimateOrderPacket()));
        dialog.setNegativeButtonClickListener((d, which) -> { });
        dialog.show(activity);
    }
}
