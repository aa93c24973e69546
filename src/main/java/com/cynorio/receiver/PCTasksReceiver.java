package com.cynorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynorio.App;

/**
 * Fired by PCTasksNotificationManager's repeating alarm: fetches the photo-control tasks.
 */
public class PCTasksReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((App) context.getApplicationContext()).getPCTasksNotificationManager().fetchPCTasks();
    }
}
