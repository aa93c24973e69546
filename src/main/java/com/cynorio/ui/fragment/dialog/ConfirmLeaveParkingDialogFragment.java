/*
 * Holds no state. show builds an AlertDialogFragment whose OK sends a leave-parking packet through
 * the activity's client. The no-op negative listener makes AlertDialogFragment add a Cancel
 * button, which only closes the dialog.
 */
package com.cynorio.ui.fragment.dialog;

import com.cynorio.R;
import com.cynorio.socket.packet.LeaveParkingPacket;
import com.cynorio.ui.activity.BaseActivity;

/**
 * Asks before the driver leaves his parking, then tells the server.
 */
public class ConfirmLeaveParkingDialogFragment {
    public static void show(final BaseActivity activity) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setMessage(activity.getString(R.string.confirm_leave_parking));
        dialog.setPositiveButtonClickListener((d, which) -> activity.app.getClient().send(new LeaveParkingPacket()));
        dialog.setNegativeButtonClickListener((d, which) -> { });
        dialog.show(activity);
    }
}
