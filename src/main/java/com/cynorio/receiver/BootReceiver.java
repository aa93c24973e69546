package com.cynorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynorio.App;

/**
 * Enabled after the first sign-in: schedules the polling alarms again after the device boots.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        App app = (App) context.getApplicationContext();
        app.getNewsletterManager().scheduleAlarm();
        app.getPCTasksNotificationManager().scheduleAlarm();
    }
}
