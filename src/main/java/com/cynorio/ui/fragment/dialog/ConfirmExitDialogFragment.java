package com.cynorio.ui.fragment.dialog;

import com.cynorio.R;
import com.cynorio.service.MainService;
import com.cynorio.ui.activity.BaseActivity;

/**
 * Asks before the app is left: the service stops, the connection closes and the screen finishes.
 */
public class ConfirmExitDialogFragment {
    public static void show(final BaseActivity activity) {
        AlertDialogFragment dialog = AlertDialogFragment.newInstance();
        dialog.setMessage(activity.getString(R.string.confirm_exit));
        dialog.setPositiveButtonClickListener((d, which) -> {
            activity.app.getEventBus().post(new MainService.StopEvent());
            activity.app.getClient().close();
            activity.finish();
        });
        dialog.setNegativeButtonClickListener((d, which) -> { });
        dialog.show(activity);
    }
}
