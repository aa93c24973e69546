/*
 * Polls the server for newsletters on a repeating alarm and shows each returned newsletter as a
 * system notification. The constructor prepares the notification and alarm services, a broadcast
 * PendingIntent to NewsletterAlarmReceiver and the large icon, then subscribes to the app's event
 * bus. The first AuthEvent enables BootReceiver, starts the alarm and unsubscribes.
 * fetchNewsletters sends a request with this object as its listener. onResponse then posts one
 * notification per newsletter plus a count event. newsletterRead or cancelNotification remove a
 * notification by its tag and newsletter id.
 */
package com.cynorio.news;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.NewsletterReadRequest;
import com.cynorio.http.request.NewslettersRequest;
import com.cynorio.json.Company;
import com.cynorio.json.Newsletter;
import com.cynorio.json.Response;
import com.cynorio.receiver.BootReceiver;
import com.cynorio.receiver.NewsletterAlarmReceiver;
import com.cynorio.socket.SocketEvents;
import com.cynorio.ui.activity.NewslettersActivity;

import de.greenrobot.event.EventBus;

public class NewsletterManager implements HttpRequest.OnResponseListener<Response<Newsletter>> {

    private static final String TAG = NewsletterManager.class.getSimpleName();

    private static final long SCHEDULE_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;
    private static final int SCHEDULE_DELAY = 5000; // 5 sec

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private final NotificationManager notificationManager;
    private App app;
    private final Bitmap largeIcon;
    private final String companyName;

    public NewsletterManager(App app) {
        this.app = app;

        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Company company = app.getPreferences().getCompany();
        // When there is no company, the notification subtext becomes an empty string rather than
        // null.
        companyName = company != null ? company.name : "";

        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(app, NewsletterAlarmReceiver.class);
        // Request code 0 and no flags; scheduleAlarm and cancelAlarm both use this one
        // PendingIntent, so cancel matches exactly the alarm that was set.
        this.alarmIntent = PendingIntent.getBroadcast(app, 0, alarmIntent, 0);

        largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);

        // This registration is what lets onEvent receive AuthEvent, and onEvent undoes it after
        // the first one.
        app.getEventBus().register(this);
    }

    public void onEvent(SocketEvents.AuthEvent event) {
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        PackageManager pm = app.getPackageManager();

        // Turns BootReceiver on when authentication happens; DONT_KILL_APP keeps the running
        // process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        scheduleAlarm();

        // Unsubscribing makes this run once per registration, so later AuthEvents do not restart
        // the alarm's timing.
        app.getEventBus().unregister(this);
    }

    public void scheduleAlarm() {
        cancelAlarm();

        // The first run comes about 5000 ms from now, then roughly every 30 minutes. Inexact
        // timing lets the system batch alarms, and RTC does not wake a sleeping device, so a due
        // alarm waits until the device is awake.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + SCHEDULE_DELAY,
                SCHEDULE_INTERVAL, alarmIntent);
    }

    public void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
    }

    @Override
    public void onResponse(Response<Newsletter> response) {
        if (!response.objects.isEmpty()) {
            for (Newsletter newsletter : response.objects) {
                showNotification(newsletter);
            }
        }

        // The counter is posted even for an empty list, carrying 0; three newsletters give three
        // notifications and a count of 3. It goes to the default EventBus, not the app bus used
        // for registration.
        NewsEvents.NewsEventCounter event = new NewsEvents.NewsEventCounter(response.objects.size());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onException(Exception e) {

    }

    private void showNotification(Newsletter newsletter){

        String title = TextUtils.isEmpty(newsletter.title) ? app.getString(R.string.newsletter) : newsletter.title;

        Intent i = new Intent(app, NewslettersActivity.class);

        i.setAction("action_newsletter_open");
        i.putExtra("extra_newsletter", newsletter);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // The newsletter id as request code keeps one PendingIntent per newsletter, and
        // FLAG_CANCEL_CURRENT replaces any older one so its extra holds the current newsletter.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, newsletter.id, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Кнопка "Все рассылки"
        Intent allActivityIntent = new Intent(app, NewslettersActivity.class);

        allActivityIntent.putExtra("extra_newsletter", newsletter);
        allActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Every notification's "all newsletters" action uses request code 0, so they all resolve
        // to the same PendingIntent.
        PendingIntent allActivityPendingIntent = PendingIntent.getActivity(app, 0, allActivityIntent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelID = "TxNewsletterNotificationChannelID";
            final String channelName = "TxNewsletterNotificationChannel";

            // Android O and later need a channel before posting. Creating a channel whose ID
            // already exists keeps its importance unchanged, so doing it for each notification
            // leaves one channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder notificationBuilder = new Notification.Builder(app.getBaseContext(), channelID)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_newsletter)
                    .setContentTitle(title)
                    .setContentText(newsletter.text)
                    .setSubText(companyName)
                    .setStyle(new Notification.BigTextStyle().bigText(newsletter.text))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stat_file_folder, app.getString(R.string.all_newsletters), allActivityPendingIntent);

            // Posted under TAG with the newsletter id, as cancelNotification cancels it; a repeat fetch
            // of the same newsletter updates its notification instead of adding another.
            notificationManager.notify(TAG, newsletter.id, notificationBuilder.build());

        } else {
            // Before O there are no channels, so the compat builder sets PRIORITY_MAX and
            // DEFAULT_ALL for sound, vibration and lights itself.
            Notification notification = new NotificationCompat.Builder(app)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_newsletter)
                    .setContentTitle(title)
                    .setContentText(newsletter.text)
                    .setSubText(companyName)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(newsletter.text))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stat_file_folder, app.getString(R.string.all_newsletters), allActivityPendingIntent)
                    .build();

            notificationManager.notify(TAG, newsletter.id, notification);
        }

    }

    public void newsletterRead(Newsletter newsletter) {
        // The read request is sent with no listener, and the notification is removed right away
        // without waiting for the result.
        new NewsletterReadRequest(app, newsletter.id).execute();

        cancelNotification(newsletter);
    }

    public void cancelNotification(Newsletter newsletter) {
        // Cancels by the same TAG and id that showNotification used; if that notification is
        // already gone, nothing happens.
        notificationManager.cancel(TAG, newsletter.id);
    }

    public void fetchNewsletters() {
        NewslettersRequest request = new NewslettersRequest(app, true);
        // Results arrive in onResponse because this object is set as the listener before execute.
        request.setOnResponseListener(this);
        request.execute();
    }
}
