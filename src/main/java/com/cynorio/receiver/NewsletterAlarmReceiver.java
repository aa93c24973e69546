package com.cynorio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynorio.App;

/**
 * Fired by NewsletterManager's repeating alarm: fetches the unread newsletters.
 */
public class NewsletterAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ((App) context.getApplicationContext()).getNewsletterManager().fetchNewsletters();
    }
}
