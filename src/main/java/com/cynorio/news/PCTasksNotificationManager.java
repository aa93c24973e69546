/*
 * Polls for photo-control tasks on a repeating alarm and, when any come back, shows one summary
 * notification that opens the task list. The constructor prepares the notification and alarm
 * services, a broadcast PendingIntent to PCTasksReceiver and the large icon, then subscribes to
 * the app's event bus. The first AuthEvent enables BootReceiver, starts the alarm and
 * unsubscribes. fetchPCTasks requests tasks for the stored driver UUID with this object as its
 * listener, and onResponse drives the notification and a count event.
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

import androidx.core.app.NotificationCompat;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.PhotoControlTasksListRequest;
import com.cynorio.json.Company;
import com.cynorio.json.PhotoControlTask;
import com.cynorio.receiver.BootReceiver;
import com.cynorio.receiver.PCTasksReceiver;
import com.cynorio.socket.SocketEvents;
import com.cynorio.ui.activity.photocontrol.PhotoControlTasksListActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PCTasksNotificationManager implements HttpRequest.OnResponseListener<ArrayList<PhotoControlTask>> {

    private static final String TAG = PCTasksNotificationManager.class.getSimpleName();

    private static final long SCHEDULE_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;
    private static final int SCHEDULE_DELAY = 5000; // 5 sec

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;
    private final NotificationManager notificationManager;
    private App app;
    private final Bitmap largeIcon;
    private final String companyName;

    public PCTasksNotificationManager(App app) {
        this.app = app;

        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Company company = app.getPreferences().getCompany();
        companyName = company != null ? company.name : "";

        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(app, PCTasksReceiver.class);
        // The target class makes this PendingIntent distinct from those for other receivers, so
        // cancelAlarm touches only this schedule.
        this.alarmIntent = PendingIntent.getBroadcast(app, 0, alarmIntent, 0);

        largeIcon = BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_launcher);

        app.getEventBus().register(this);
    }

    public void onEvent(SocketEvents.AuthEvent event) {
        ComponentName receiver = new ComponentName(app, BootReceiver.class);
        PackageManager pm = app.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        scheduleAlarm();

        // Unsubscribing makes setup run once per registration, so a later AuthEvent does not
        // restart the alarm.
        app.getEventBus().unregister(this);
    }

    public void scheduleAlarm() {
        cancelAlarm();

        // The first run comes about 5000 ms from now, then roughly every half hour, with inexact
        // timing and no wake-up of a sleeping device.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + SCHEDULE_DELAY,
                SCHEDULE_INTERVAL, alarmIntent);
    }

    /**
     * Being private, this is only reached through scheduleAlarm, so the alarm is cleared only as
     * part of rescheduling.
     */
    private void cancelAlarm() {
        alarmManager.cancel(alarmIntent);
    }

    @Override
    public void onResponse(ArrayList<PhotoControlTask> tasks) {

        // An empty list returns before anything else, so it posts neither a notification nor a
        // count event. This early return also keeps tasks.get(0) in showNotification in range.
        if (tasks.isEmpty())
            return;

        showNotification(tasks);

        // Count of tasks, for example 4 for a four-item list, posted on the default EventBus
        // rather than the app bus used for registration.
        NewsEvents.PCTasksEventCounter event = new NewsEvents.PCTasksEventCounter(tasks.size());
        EventBus.getDefault().post(event);
    }

    @Override
    public void onException(Exception e) {

    }

    /**
     * All tasks collapse into one notification with a fixed title and text; only the first task's
     * id is used, as both request code and notification id.
     */
    private void showNotification(ArrayList<PhotoControlTask> tasks) {

        final String title = app.getString(R.string.photo_control_tasks_list_notification_title);
        final String description = app.getString(R.string.photo_control_tasks_list_notification_description);

        Intent i = new Intent(app, PhotoControlTasksListActivity.class);

        i.setAction("action_photo_control_tasks_list_open");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with this request code; the
        // intent carries only the open action and no extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(app, tasks.get(0).photoControlTaskId, i, PendingIntent.FLAG_CANCEL_CURRENT);

        // Кнопка "Все задания"
        Intent allActivityIntent = new Intent(app, PhotoControlTasksListActivity.class);

        allActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Request code 0 and no flags, shared by the "all tasks" action of every notification.
        PendingIntent allActivityPendingIntent = PendingIntent.getActivity(app, 0, allActivityIntent, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String channelID = "TxPhotoControlTasksNotificationChannelID";
            final String channelName = "TxPhotoControlTasksNotificationChannel";

            // Android O and later need a channel before posting. Creating a channel whose ID
            // already exists keeps its importance unchanged, so repeating it leaves one channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_DEFAULT);

            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder notificationBuilder = new Notification.Builder(app.getBaseContext(), channelID)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_outline_photo_camera_48)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSubText(companyName)
                    .setStyle(new Notification.BigTextStyle().bigText(description))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(Notification.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stat_file_folder, app.getString(R.string.photo_control_all_tasks), allActivityPendingIntent);

            // Posted under TAG with the first task's id, as cancelNotification cancels it; a new fetch
            // whose first task is unchanged replaces the notification instead of stacking another.
            notificationManager.notify(TAG, tasks.get(0).photoControlTaskId, notificationBuilder.build());

        } else {
            // Before O there are no channels, so the compat builder sets PRIORITY_MAX and
            // DEFAULT_ALL for sound, vibration and lights itself.
            Notification notification = new NotificationCompat.Builder(app)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_outline_photo_camera_48)
                    .setContentTitle(title)
                    .setContentText(description)
                    .setSubText(companyName)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                    .setWhen(System.currentTimeMillis())
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setAutoCancel(true)
                    .addAction(R.drawable.ic_stat_file_folder, app.getString(R.string.photo_control_all_tasks), allActivityPendingIntent)
                    .build();

            notificationManager.notify(TAG, tasks.get(0).photoControlTaskId, notification);
        }

    }

    public void cancelNotification(PhotoControlTask task) {
        // This removes the notification only if this task was first in the list that posted it;
        // for any other task nothing is removed.
        notificationManager.cancel(TAG, task.photoControlTaskId);
    }

    public void fetchPCTasks() {
        // The request uses the driver UUID read from preferences at call time, and its result
        // comes back to onResponse.
        PhotoControlTasksListRequest request = new PhotoControlTasksListRequest(app, app.getPreferences().getPrefDriverUuid());
        request.setOnResponseListener(this);
        request.execute();
    }
}
