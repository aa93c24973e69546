package com.cynorio.ui.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.db.CarType;
import com.cynorio.db.Order;
import com.cynorio.db.OrderType;
import com.cynorio.json.PhotoControlTask;
import com.cynorio.news.NewsEvents;
import com.cynorio.preferences.Preferences;
import com.cynorio.receiver.PCTasksReceiver;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.OpenSessionPacket;
import com.cynorio.socket.packet.OrderDonePacket;
import com.cynorio.stub.DispatchStandIn;
import com.cynorio.ui.activity.photocontrol.PhotoControlProceedTaskActivity;
import com.cynorio.ui.activity.photocontrol.PhotoControlTasksListActivity;
import com.cynorio.ui.adapter.OrdersAdapter;
import com.cynorio.ui.fragment.PhotoControlTaskPreviewFragment;
import com.cynorio.ui.fragment.dialog.SendMessageDialogFragment;
import com.cynorio.ui.listItemTemplate.Connectable;
import com.cynorio.utils.TimeUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;

import static com.cynorio.TestSupport.dialog;
import static com.cynorio.TestSupport.idle;
import static com.cynorio.TestSupport.message;
import static com.cynorio.TestSupport.ok;
import static com.cynorio.TestSupport.row;
import static com.cynorio.TestSupport.rows;
import static com.cynorio.TestSupport.started;
import static com.cynorio.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen and the photo-control list as driver 101 on both stand-ins; his stand-in state is forgotten after. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final List<String> TABS = Arrays.asList("Parkings | 1", "City | 1", "Airport | 1", "News | 0", "My orders | 2");
    private App app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Filled by onEvent in posting order; tests compare it with a whole list, so an extra post
     * shows up as an extra element.
     */
    private final List<Integer> pcCounters = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Gives every data source an empty MediaInfo, so the media player shadow accepts any sound
        // the screen sets up instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app = TestSupport.signedIn("101", "1234");
        // Registered before any activity is built, so counters posted while a screen opens are
        // caught.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Only tests that called open() have a controller; the others skip this step.
        if (controller != null)
            controller.pause().stop().destroy();
        app.getClient().close();
        DispatchStandIn.forget("101");
    }

    /**
     * This greenrobot EventBus calls public methods named onEvent whose argument type matches the
     * posted event; without such a method, register() in setUp finds no subscriber method and
     * throws.
     */
    public void onEvent(NewsEvents.PCTasksEventCounter event) {
        pcCounters.add(event.pcTasksCounter);
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Gives the drawable resource the button's image was created from, so icons are compared by
     * resource id.
     */
    private int icon(int id) {
        return shadowOf(((ImageButton) view(id)).getDrawable()).getCreatedFromResId();
    }

    private TabLayout tabs() {
        return (TabLayout) view(R.id.activity_main_tabLayout);
    }

    private String tab(int position) {
        return text(tabs().getTabAt(position).getCustomView());
    }

    /**
     * setup() takes the activity through create, start and resume; the tab wait then makes sure
     * the counts have loaded before a test acts.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        awaitTabs();
    }

    private void awaitTabs() throws Exception {
        // Five tabs with "My orders | 2" and "City | 1" mark the initial counts as loaded; the
        // other counts are compared afterwards.
        TestSupport.await(() -> tabs().getTabCount() == 5 && tab(4).equals("My orders | 2") && tab(1).equals("City | 1"));
    }

    private List<String> allTabs() {
        return Arrays.asList(tab(0), tab(1), tab(2), tab(3), tab(4));
    }

    /** Selects the tab and returns the view of its page, found by the page's id. */
    private View page(int position, int id) {
        tabs().getTabAt(position).select();
        idle(1000);
        // Pages are found by the tag "f" followed by the id, so id must be the page's item id,
        // e.g. MainActivity.RESERVED_ORDERS_TAB_INDEX for the orders tab; the idle before it lets
        // the selected page be created.
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("f" + id);
        return page.getView();
    }

    private View sheet(int id) {
        // Each call opens the menu sheet afresh and looks the view up in the dialog now showing,
        // so no view from an earlier sheet is reused.
        view(R.id.toolbar_button_menu).performClick();
        return dialog().findViewById(id);
    }

    @Test
    public void tabsWithCountsOrderButtonParkingsAndBan() throws Exception {
        open();
        assertEquals(TABS, allTabs());
        // With an order current only the order button shows, neither the session nor the ban
        // button.
        assertTrue(shown(R.id.toolbar_button_order) && !shown(R.id.toolbar_button_session) && !shown(R.id.toolbar_button_banned));
        view(R.id.toolbar_button_order).performClick();
        started(OrderActivity.class);
        // Sending order done for order 1003 ends the current order; the await then sees the
        // leave-parking button take the order button's place.
        app.getClient().send(new OrderDonePacket(1003, 9));
        TestSupport.await(() -> shown(R.id.toolbar_button_leave_parking) && !shown(R.id.toolbar_button_order));

        // Other tests' drivers may stand on the parkings too: the counts change by one.
        ViewGroup parkings = page(0, 0).findViewById(R.id.parkings_view);
        // Counts are read from the rows' text by removing the name prefix, e.g. "Central Station |
        // 3" gives 3.
        int central = Integer.parseInt(text(parkings.getChildAt(0)).replace("Central Station | ", ""));
        int airport = Integer.parseInt(text(parkings.getChildAt(1)).replace("Airport | ", ""));
        view(R.id.toolbar_button_leave_parking).performClick();
        // ok() confirms leaving; without it the driver stays on the parking and the await below
        // never ends.
        ok();
        // The tab and the parkings view follow the change through loaders of their own, in either order.
        TestSupport.await(() -> !shown(R.id.toolbar_button_leave_parking) && tab(0).equals("Parkings | 0")
                && text(parkings.getChildAt(0)).equals("Central Station | " + (central - 1)));
        // Tapping the second parking puts the driver there: its count rises by one and the tab
        // counts 1 again.
        parkings.getChildAt(1).performClick();
        TestSupport.await(() -> text(parkings.getChildAt(1)).equals("Airport | " + (airport + 1)) && tab(0).equals("Parkings | 1"));
        assertTrue(shown(R.id.toolbar_button_leave_parking));

        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_BANNED, true).commit();
        // The idle lets the screen react to the preference change before the banned button is
        // clicked.
        idle(0);
        view(R.id.toolbar_button_banned).performClick();
        idle(0);
        // The toast names the unban date in the app's own time format.
        assertEquals(main.getString(R.string.you_banned_until, TimeUtils.getTimeFormat().format(app.getPreferences().getUnbanDate())),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reconnectionsAndRecreationLeaveEachTabOnce() throws Exception {
        open();
        for (int i = 0; i < 3; i++) {
            // The sticky connection state is removed before each of the three reconnects, so the
            // state left on the bus afterwards belongs to the new connection.
            app.getEventBus().removeStickyEvent(SocketEvents.ConnectionStateEvent.class);
            app.getClient().reconnect();
            TestSupport.awaitSignedIn(app);
            idle(1000);
        }
        awaitTabs();
        // Three reconnects must leave exactly the same five labels, with no tab added twice and no
        // count changed.
        assertEquals(TABS, allTabs());

        // recreate() gives a new activity instance, so main is replaced before the helpers read
        // views again.
        main = controller.recreate().get();
        awaitTabs();
        assertEquals(TABS, allTabs());
    }

    @Test
    public void sessionSosBreakAndReservedOrders() throws Exception {
        open();
        app.getClient().send(new OrderDonePacket(1003, 9));
        // With order 1003 done the order button hides and one reserved order remains.
        TestSupport.await(() -> !shown(R.id.toolbar_button_order) && tab(4).equals("My orders | 1"));
        RecyclerView reserved = page(4, MainActivity.RESERVED_ORDERS_TAB_INDEX).findViewById(R.id.fragment_recyclerView);
        // Row 1 is the first order below its date header; with no session open its tap only
        // toasts.
        row(reserved, 1).performClick();
        idle(0);
        assertEquals(main.getString(R.string.open_session_to_perform_action), ShadowToast.getTextOfLatestToast());

        // The City tab is selected before the session button is used; its page is not checked.
        page(1, 1);
        assertEquals(main.getString(R.string.open_session), text(view(R.id.toolbar_button_session)));
        view(R.id.toolbar_button_session).performClick();
        // The button text turns to close session once the open session is confirmed.
        TestSupport.await(() -> text(view(R.id.toolbar_button_session)).equals(main.getString(R.string.close_session)));
        // The danger icon starts off, and each press needs ok() on its confirmation before the
        // icon turns.
        assertEquals(R.drawable.ic_action_danger_off, icon(R.id.toolbar_button_danger));
        view(R.id.toolbar_button_danger).performClick();
        ok();
        TestSupport.await(() -> icon(R.id.toolbar_button_danger) == R.drawable.ic_action_danger_on);
        view(R.id.toolbar_button_danger).performClick();
        ok();
        TestSupport.await(() -> icon(R.id.toolbar_button_danger) == R.drawable.ic_action_danger_off);

        // Taking a break from the sheet swaps the session button for the break button, and
        // pressing break swaps them back.
        sheet(R.id.sheet_item_take_a_break).performClick();
        TestSupport.await(() -> shown(R.id.toolbar_button_break) && !shown(R.id.toolbar_button_session));
        view(R.id.toolbar_button_break).performClick();
        TestSupport.await(() -> !shown(R.id.toolbar_button_break) && shown(R.id.toolbar_button_session));

        // The open session brought order 1006 under a date header of its own.
        RecyclerView mine = page(4, MainActivity.RESERVED_ORDERS_TAB_INDEX).findViewById(R.id.fragment_recyclerView);
        // Two date headers with one order each, so row 3 is an order, not a header.
        TestSupport.await(() -> rows(mine).size() == 4);
        row(mine, 3).performClick();
        // The started OrderActivity carries a non-zero order id, the default 0 meaning none was
        // passed.
        assertNotEquals(0, started(OrderActivity.class).getIntExtra(OrderActivity.EXTRA_ORDER_ID, 0));

        idle(2000);
        view(R.id.toolbar_button_session).performClick();
        ok();
        TestSupport.await(() -> text(view(R.id.toolbar_button_session)).equals(main.getString(R.string.open_session)));
        // With the session closed the danger button is hidden again.
        assertTrue(!shown(R.id.toolbar_button_danger));

        // A session opened while the screen was stopped lets the reserved orders open once it is back.
        controller.pause().stop();
        app.getClient().send(new OpenSessionPacket());
        // The preference changes while the screen is stopped; resuming must make the screen pick
        // it up.
        TestSupport.await(() -> app.getPreferences().isSessionOpened());
        controller.start().resume();
        // Row 1 now opens OrderActivity instead of giving the session toast seen earlier.
        row(mine, 1).performClick();
        started(OrderActivity.class);
    }

    @Test
    public void broadcastTabListsSortsAndOpensItsFilters() throws Exception {
        open();
        // Opening the session adds an order to City, whose tab count goes from 1 to 2.
        app.getClient().send(new OpenSessionPacket());
        TestSupport.await(() -> tab(1).equals("City | 2"));
        View page = page(1, 1);
        RecyclerView list = page.findViewById(R.id.broadcast_recyclerView);
        List<String> rows = rows(list);
        // A sort header and the two orders, sorted by time to begin with.
        assertEquals(3, rows.size());
        assertEquals("By time | Sort", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("12 Main Street") && rows.get(1).contains("4.2"));
        assertTrue(rows.get(2), rows.get(2).contains("1 River Street"));

        row(list, 0).findViewById(R.id.orders_header_textView_sort).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 2, 2);
        idle(0);
        rows = rows(list);
        assertEquals("By distance | Sort", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("1 River Street"));

        page.findViewById(R.id.broadcast_button_filter).performClick();
        // The filter screen gets the tab's id and name as extras, City being tab 1.
        Intent filters = started(BroadcastFilterSettingsActivity.class);
        assertEquals(1, filters.getIntExtra(BroadcastFilterSettingsActivity.TAB_ID, 0));
        assertEquals("City", filters.getStringExtra(BroadcastFilterSettingsActivity.TAB_NAME));

        // Without a destination the distance shows because show_distance_without_destination is set.
        Order order = new Order();
        order.distance = 1500;
        order.carType = new CarType();
        order.carType.name = "Van";
        order.carType.color = "#800000";
        order.type = new OrderType();
        order.type.name = "Rush";
        order.type.color = "#FF9800";
        // A bare list outside the activity: no item animator, so a changed item is rebound in
        // place, and a layout manager, without which no rows would be laid out.
        RecyclerView bare = new RecyclerView(main);
        bare.setItemAnimator(null);
        bare.setLayoutManager(new LinearLayoutManager(main));
        OrdersAdapter adapter = new OrdersAdapter(main, new ArrayList<Connectable>(Arrays.asList(order)), 1, main.getSupportFragmentManager());
        bare.setAdapter(adapter);
        // A distance of 1500 shows as "1.5", a thousandth of the stored value.
        assertEquals("1.5", text(row(bare, 0).findViewById(R.id.order_textView_distance)));
        // Car type and order type names are joined with a space to compare both at once.
        assertEquals("Van Rush", text(row(bare, 0).findViewById(R.id.order_textView_carType)) + " "
                + text(row(bare, 0).findViewById(R.id.order_textView_orderType)));
        // Bound again with no distance, car type or type, the row shows none of them.
        order.distance = 0;
        order.carType = null;
        order.type = null;
        bare.getAdapter().notifyItemChanged(0);
        // INVISIBLE, not GONE, so the distance field keeps its space in the row.
        assertEquals(View.INVISIBLE, row(bare, 0).findViewById(R.id.order_textView_distance).getVisibility());
        // Both texts are empty, leaving only the joining space.
        assertEquals(" ", text(row(bare, 0).findViewById(R.id.order_textView_carType)) + " "
                + text(row(bare, 0).findViewById(R.id.order_textView_orderType)));
        // A tap while the list is rebound has no position and opens nothing.
        adapter.setOnOrderClickListener(o -> { throw new AssertionError("opened"); });
        View tapped = row(bare, 0);
        // The row view was taken before notifyDataSetChanged(), so it is tapped while its holder
        // waits for a rebind.
        adapter.notifyDataSetChanged();
        tapped.performClick();
    }

    @Test
    public void sheetItemsOpenTheirScreensAndHideWhenOffAndBackAsksToExit() throws Exception {
        open();
        app.getClient().send(new OrderDonePacket(1003, 9));
        app.getClient().send(new OpenSessionPacket());
        // Waits until a session is open and no order is current, -1, before the sheet items are
        // used.
        TestSupport.await(() -> app.getPreferences().isSessionOpened() && app.getPreferences().getCurrentOrderId() == -1);
        // Pairs each sheet item with the screen its click must start.
        Object[][] screens = {{R.id.sheet_item_driver_info, DriverInfoActivity.class}, {R.id.sheet_item_newsletters, NewslettersActivity.class},
                {R.id.sheet_item_settings, SettingsActivity.class}, {R.id.sheet_item_taximeter, TaximeterActivity.class},
                {R.id.sheet_item_store, StoreActivity.class}, {R.id.sheet_item_map, DriversMapActivity.class},
                {R.id.sheet_item_photo_control, PhotoControlTasksListActivity.class}};
        for (Object[] screen : screens) {
            sheet((Integer) screen[0]).performClick();
            started((Class<?>) screen[1]);
        }
        sheet(R.id.sheet_item_illegitimate_order).performClick();
        // Only the confirmation text is checked; dismiss() closes the dialog without confirming.
        assertEquals(main.getString(R.string.confirm_illegitimate_order), message());
        dialog().dismiss();
        sheet(R.id.sheet_item_send_message).performClick();
        idle(0);
        // The send-message dialog is found by its tag after the idle lets the fragment transaction
        // run.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("SendMessageDialogFragment") instanceof SendMessageDialogFragment);
        // The hidden web-app layout holds a button per web app; the first is Help and opens
        // WebAppActivity.
        ViewGroup webApps = (ViewGroup) sheet(R.id.hiddenWebAppLayout);
        assertEquals("Help", text(webApps.getChildAt(0)));
        webApps.getChildAt(0).performClick();
        started(WebAppActivity.class);

        // Turns off the features behind the sheet items and marks the session closed, all in one
        // commit.
        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_ILLEGITIMATE_ORDER, false)
                .putBoolean(Preferences.KEY_PHOTO_CONTROL, false).putBoolean(Preferences.KEY_ALLOW_TAKE_BREAK, false)
                .putBoolean(Preferences.KEY_TAXIMETER, false).putBoolean(Preferences.KEY_DRIVER_STORE, false)
                .putBoolean(Preferences.KEY_DRIVER_STORE_ARCHIVE, false).putBoolean(Preferences.KEY_SESSION_OPENED, false).commit();
        // The root of the newly opened sheet, so every item below is checked in that one sheet.
        View sheet = sheet(R.id.hiddenWebAppLayout).getRootView();
        // These seven items are gone with the flags off and the session closed, while driver info,
        // newsletters and settings stay.
        for (int id : new int[]{R.id.sheet_item_take_a_break, R.id.sheet_item_taximeter, R.id.sheet_item_store, R.id.sheet_item_map,
                R.id.sheet_item_illegitimate_order, R.id.sheet_item_send_message, R.id.sheet_item_photo_control})
            assertEquals(View.GONE, sheet.findViewById(id).getVisibility());
        for (int id : new int[]{R.id.sheet_item_driver_info, R.id.sheet_item_newsletters, R.id.sheet_item_settings})
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());

        // Back asks to confirm exit, and confirming finishes the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.confirm_exit), message());
        ok();
        assertTrue(main.isFinishing());
    }

    @Test
    public void countersShowOnTheSheetAndStopTheSpin() throws Exception {
        // Set before open, so the activity starts with three unread news.
        app.getPreferences().setNotificationsNewsCounter(3);
        open();
        idle(300);
        // Unread news alone keep the menu button rotating.
        assertNotEquals(0f, view(R.id.toolbar_button_menu).getRotation(), 0);
        // A photo-control count arriving stops the rotation, and the icon then shows new
        // notifications.
        EventBus.getDefault().post(new NewsEvents.PCTasksEventCounter(2));
        idle(300);
        assertEquals(0f, view(R.id.toolbar_button_menu).getRotation(), 0);
        assertEquals(R.drawable.ic_new_notifications, icon(R.id.toolbar_button_menu));
        // The sheet shows both counters as plain numbers.
        assertEquals("3", text(sheet(R.id.notifications_count_of_news_text_view)));
        assertEquals("2", text(dialog().findViewById(R.id.notifications_count_of_photo_control_tasks_text_view)));
        dialog().dismiss();

        // The icon follows both counters, whichever event comes last.
        EventBus.getDefault().post(new NewsEvents.NewsEventCounter(0));
        assertEquals(R.drawable.ic_new_notifications, icon(R.id.toolbar_button_menu));
        EventBus.getDefault().post(new NewsEvents.PCTasksEventCounter(0));
        // Only with both counters at zero does the plain menu icon return, and the news count
        // hides from the sheet.
        assertEquals(R.drawable.ic_more, icon(R.id.toolbar_button_menu));
        assertEquals(View.GONE, sheet(R.id.notifications_count_of_news_text_view).getVisibility());
    }

    @Test
    public void photoControlListReturnsOnErrorShowsTasksOpensProceedAndPreviewAndResetsTheCounter() throws Exception {
        // The real uuid is kept so it can be restored after an unknown one makes the list's
        // request fail.
        String uuid = app.getPreferences().getPrefDriverUuid();
        app.getPreferences().setPrefDriverUuid("unknown");
        Robolectric.buildActivity(PhotoControlTasksListActivity.class).setup();
        TestSupport.await(() -> app.getString(R.string.request_execution_exeption).equals(ShadowToast.getTextOfLatestToast()));
        // On that failure the list goes back to MainActivity after the error toast.
        started(MainActivity.class);

        app.getPreferences().setPrefDriverUuid(uuid);
        app.getPreferences().setNotificationsPcTasksCounter(2);
        // The same action and class the notification's intent carries.
        Intent intent = new Intent("action_photo_control_tasks_list_open").setClass(app, PhotoControlTasksListActivity.class);
        PhotoControlTasksListActivity list = Robolectric.buildActivity(PhotoControlTasksListActivity.class, intent).setup().get();
        RecyclerView tasks = list.findViewById(R.id.recyclerview_photo_control_tasks);
        TestSupport.await(() -> tasks.getAdapter() != null);
        assertTrue(rows(tasks).get(0), rows(tasks).get(0).startsWith("Weekly photo control | Photograph the car"));
        // Opening the list resets the stored counter to zero and posts it once, so pcCounters
        // holds a single 0.
        assertEquals(0, app.getPreferences().getNotificationsPcTasksCounter());
        assertEquals(Arrays.asList(0), pcCounters);

        row(tasks, 0).findViewById(R.id.button_proceed_task).performClick();
        Intent proceed = started(PhotoControlProceedTaskActivity.class);
        // The proceed screen gets the tapped task as a parcelable under the task_tag string; the
        // first task's id is 1.
        assertEquals(1, ((PhotoControlTask) proceed.getParcelableExtra(list.getString(R.string.task_tag))).photoControlTaskId);
        row(tasks, 0).findViewById(R.id.button_view_task).performClick();
        idle(0);
        // The preview shows PhotoControlTaskPreviewFragment in the content container.
        assertTrue(list.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PhotoControlTaskPreviewFragment);
    }

    @Test
    public void tasksPollPostsOneNotificationForTheListAndTheCounterThatOpeningTheListRemoves() throws Exception {
        // The receiver is called directly with an empty intent, as a poll would call it.
        new PCTasksReceiver().onReceive(app, new Intent());
        TestSupport.await(() -> !pcCounters.isEmpty());
        // One task found posts a counter of 1.
        assertEquals(Arrays.asList(1), pcCounters);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, notifications.size());
        // The notification is looked up by its tag and id 1.
        Notification notification = notifications.getNotification("PCTasksNotificationManager", 1);
        // Its content intent, checked next, opens the task list with the list's action.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("action_photo_control_tasks_list_open", open.getAction());
        assertEquals(PhotoControlTasksListActivity.class.getName(), open.getComponent().getClassName());
        Robolectric.buildActivity(PhotoControlTasksListActivity.class, open).setup();
        // Opening the list from that intent removes the notification.
        TestSupport.await(() -> notifications.size() == 0);
    }
}
