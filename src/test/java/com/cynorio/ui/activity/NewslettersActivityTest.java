/*
 * Robolectric tests of the newsletter flow, run on the app from TestSupport.standIns(). An
 * AuthEvent posted on the app's bus schedules a half-hourly alarm aimed at NewsletterAlarmReceiver
 * and enables BootReceiver. Running that receiver polls, posts a NewsEventCounter and posts
 * notifications, and a notification's content intent opens NewslettersActivity on that newsletter
 * and cancels the notification. The test instance subscribes to the default EventBus in setUp and
 * collects counters until tearDown, so events are only seen between the two.
 */
package com.cynorio.ui.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.http.request.NewslettersRequest;
import com.cynorio.json.Newsletter;
import com.cynorio.news.NewsEvents;
import com.cynorio.preferences.Preferences;
import com.cynorio.receiver.BootReceiver;
import com.cynorio.receiver.NewsletterAlarmReceiver;
import com.cynorio.receiver.PCTasksReceiver;
import com.cynorio.socket.SocketEvents;
import com.cynorio.ui.fragment.NewsletterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Newsletters against the web stand-in: polling, notifications, reading. Driver 102 reads, 101 only browses. */
@RunWith(RobolectricTestRunner.class)
public class NewslettersActivityTest {
    /**
     * Tag of the newsletter notifications; the notification manager keys each one by tag and id,
     * so getNotification finds nothing unless both match.
     */
    private static final String TAG = "NewsletterManager";
    private App app;
    /**
     * JUnit builds a fresh instance for each test, so this list starts empty and the poll test can
     * wait for its first entry.
     */
    private final List<NewsEvents.NewsEventCounter> counters = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
        // Registering here routes counter events into onEvent; without it the poll test would
        // never see a counter.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps the default bus from holding this finished instance and handing it
        // later tests' events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * This EventBus finds subscriber methods by the name onEvent and the parameter type, so the
     * name, public access and parameter must stay as they are.
     */
    public void onEvent(NewsEvents.NewsEventCounter event) {
        counters.add(event);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so the receiver
     * or activity started next already reads this driver id.
     */
    private void driver(long id) {
        app.getPreferences().getSharedPreferences().edit().putLong(Preferences.KEY_DRIVER_ID, id).apply();
    }

    /**
     * Fails with a NullPointerException when no NewsletterFragment is attached under its TAG.
     */
    private static String shown(NewslettersActivity activity, int id) {
        NewsletterFragment fragment = (NewsletterFragment) activity.getSupportFragmentManager().findFragmentByTag(NewsletterFragment.TAG);
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void authSchedulesThePollAndEnablesTheBootReceiverWhichSchedulesItAgain() {
        app.getEventBus().post(new SocketEvents.AuthEvent());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
        assertEquals(NewsletterAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        ComponentName boot = new ComponentName(app, BootReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));

        app.getNewsletterManager().cancelAlarm();
        // The photo-control tasks poll, scheduled on the same sign-in, is left; boot schedules both.
        assertEquals(PCTasksReceiver.class.getName(), shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        // Boot schedules both polls again; the count is 2, not 3, because an alarm set with an
        // equal PendingIntent replaces the photo-control one still pending.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void pollNotifiesUnreadRequiredOnesAndOpeningOneReadsItAndClearsItsNotification() throws Exception {
        driver(2);
        // The receiver polls in the background, so the test waits for the first counter instead of
        // reading it at once.
        new NewsletterAlarmReceiver().onReceive(app, new Intent());
        TestSupport.await(() -> !counters.isEmpty());
        // The counter reports 2, matching the two notifications posted.
        assertEquals(2, counters.get(0).newsCounter);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(2, notifications.size());
        Notification untitled = notifications.getNotification(TAG, 3);
        assertEquals(app.getString(R.string.newsletter), untitled.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        Intent intent = shadowOf(notifications.getNotification(TAG, 2).contentIntent).getSavedIntent();
        // Building the activity from the notification's saved intent opens the newsletter it
        // names, as a tap would.
        NewslettersActivity activity = Robolectric.buildActivity(NewslettersActivity.class, intent).setup().get();
        assertEquals("New tariffs", shown(activity, R.id.newsletter_textView_title));
        assertEquals("From Monday the night tariff starts at 23:00.", shown(activity, R.id.newsletter_textView_text));
        // Opening the newsletter cancels its notification and leaves the other, so 2 becomes 1.
        assertNull(notifications.getNotification(TAG, 2));
        assertEquals(1, notifications.size());
        // The read is reported asynchronously, so the test polls the request built with true until
        // it returns one object.
        TestSupport.await(() -> new NewslettersRequest(app, true).request().objects.size() == 1);
    }

    @Test
    public void theListShowsEveryNewsletterAndOpensTheTappedOne() throws Exception {
        driver(1);
        // No intent extras, so the activity starts on the list rather than on one newsletter.
        NewslettersActivity activity = Robolectric.buildActivity(NewslettersActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.newsletters_listView);
        TestSupport.await(() -> list.getCount() == 3);
        assertEquals(app.getString(R.string.newsletter), list.getItemAtPosition(2));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The item click swaps fragments in a transaction; running pending transactions makes the
        // new NewsletterFragment findable before its texts are read.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Welcome", shown(activity, R.id.newsletter_textView_title));
        assertEquals("Welcome to Cynorio Taxi!", shown(activity, R.id.newsletter_textView_text));
    }
}
