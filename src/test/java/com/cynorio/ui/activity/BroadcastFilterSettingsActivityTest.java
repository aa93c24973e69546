package com.cynorio.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynorio.App;
import com.cynorio.TestSupport;
import com.cynorio.db.Order;
import com.cynorio.socket.SocketEvents;
import com.cynorio.socket.packet.OpenSessionPacket;
import com.cynorio.socket.packet.OrderDonePacket;
import com.cynorio.stub.DispatchStandIn;
import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A broadcast tab's filters, with driver 102 signed in afresh on the dispatch stand-in (tab 1 City, tab 2 Airport). */
@RunWith(RobolectricTestRunner.class)
public class BroadcastFilterSettingsActivityTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        DispatchStandIn.forget("102");
        app = TestSupport.signedIn("102", "5678");
    }

    @After
    public void tearDown() {
        // Closes the connection opened in setUp or by the last leave.
        app.getClient().close();
    }

    /**
     * Opens the screen through start() from a plain activity, then builds it from the intent that
     * call started, so the tab id and name arrive the way the app passes them.
     */
    private BroadcastFilterSettingsActivity open(int tabId, String name) throws Exception {
        BroadcastFilterSettingsActivity.start(Robolectric.setupActivity(Activity.class), tabId, name);
        return Robolectric.buildActivity(BroadcastFilterSettingsActivity.class, TestSupport.started(BroadcastFilterSettingsActivity.class))
                .setup().get();
    }

    private SharedPreferences tab(int tabId) {
        // The per-tab preferences file that holds the filters.
        return app.getSharedPreferences("tab_" + tabId, Context.MODE_PRIVATE);
    }

    /**
     * Turns preference rows into their keys and keeps other items as they are, so category,
     * preference and dialog rows compare as plain lists.
     */
    private static List<Object> rows(ListAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(adapter.getItem(i) instanceof Preference ? ((Preference) adapter.getItem(i)).getKey() : adapter.getItem(i));
        return rows;
    }

    /** Taps the preference's row, as the driver does. */
    private static AlertDialog tap(BroadcastFilterSettingsActivity activity, String key) {
        // Clicks at the position of the row with that key; idle(0) lets the dialog show before it
        // is fetched.
        ListView list = activity.getListView();
        list.performItemClick(null, rows(list.getAdapter()).indexOf(key), 0);
        TestSupport.idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses back, waits for the new connection's sign-in and gives the broadcast orders it brought. */
    private List<Integer> leave(BroadcastFilterSettingsActivity activity) throws Exception {
        // The old sticky connection state is removed, so the connection being replaced cannot
        // satisfy the wait below.
        app.getEventBus().removeStickyEvent(SocketEvents.ConnectionStateEvent.class);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        TestSupport.awaitSignedIn(app);
        List<Integer> ids = new ArrayList<>();
        // Ids of the broadcast orders after the new sign-in, sorted so they compare as a list.
        for (Order order : Order.getBroadcastOrdersQuery().<Order>execute())
            ids.add(order.orderId);
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void filtersTheServerDisablesAreNotShown() throws Exception {
        BroadcastFilterSettingsActivity city = open(1, "City");
        assertEquals("City", city.findPreference("filtersCategory").getTitle());
        // City shows radius and destination parking; Airport has neither but shows auto accept.
        assertEquals(Arrays.asList("filtersCategory", "pref_filter_radius", "pref_filter_min_price", "pref_filter_none_price",
                "pref_filter_destination_parking"), rows(city.getListView().getAdapter()));
        assertEquals(Arrays.asList("filtersCategory", "pref_filter_min_price", "pref_filter_none_price", "pref_auto_accept"),
                rows(open(2, "Airport").getListView().getAdapter()));
    }

    @Test
    public void priceAndRadiusSummariesShowStoredValuesAndFollowEdits() throws Exception {
        // Stored before opening, so the summaries are built from these values.
        tab(1).edit().putString("pref_filter_min_price", "15").putString("pref_filter_radius", "2000").commit();
        BroadcastFilterSettingsActivity activity = open(1, "City");
        assertEquals("15 USD", activity.pricePreference.getSummary().toString());
        assertEquals("2000 meters", activity.radiusPreference.getSummary().toString());

        activity.pricePreference.setText("20");
        // An empty radius shows as 0 meters.
        activity.radiusPreference.setText("");
        assertEquals("20 USD", activity.pricePreference.getSummary().toString());
        assertEquals("0 meters", activity.radiusPreference.getSummary().toString());
    }

    @Test
    public void parkingDialogListsNoneThenEveryParkingAndSelectsOrDeselectsAll() throws Exception {
        BroadcastFilterSettingsActivity activity = open(1, "City");
        Preference parkings = activity.findPreference("pref_filter_destination_parking");
        AlertDialog dialog = tap(activity, "pref_filter_destination_parking");
        // A "No parking" row comes first, then each parking.
        assertEquals(Arrays.asList("No parking", "Central Station", "Airport"), rows(dialog.getListView().getAdapter()));
        // The neutral button switches between selecting and clearing every row, and its text
        // changes to match.
        Button all = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Select all", all.getText().toString());
        all.performClick();
        assertEquals("Deselect all", all.getText().toString());
        assertEquals(3, dialog.getListView().getCheckedItemCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        // All three rows are saved as the string set -1, 1 and 2, and the summary lists three
        // names.
        assertEquals(new HashSet<>(Arrays.asList("-1", "1", "2")), tab(1).getStringSet("pref_filter_destination_parking", null));
        assertEquals(3, parkings.getSummary().toString().split(", ").length);
        assertTrue(parkings.getSummary().toString().contains("Central Station"));

        // When reopened, the dialog restores the three saved rows; clearing them all saves an
        // empty set and an empty summary.
        dialog = tap(activity, "pref_filter_destination_parking");
        assertEquals(3, dialog.getListView().getCheckedItemCount());
        all = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        all.performClick();
        assertEquals(0, dialog.getListView().getCheckedItemCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertTrue(tab(1).getStringSet("pref_filter_destination_parking", null).isEmpty());
        assertEquals("", parkings.getSummary().toString());
    }

    @Test
    public void leavingReconnectsAndTheStandInSendsOnlyBroadcastOrdersThatPass() throws Exception {
        // driver 102 stands 1.3 km from order 1001 (City, 12.5, to parking 1) and 2.1 km from 1005 (City, 8, no parking)
        BroadcastFilterSettingsActivity activity = open(1, "City");
        // A minimum price of 20 drops 1001 at 12.5 and 1005 at 8, which leaves 1004.
        activity.pricePreference.setText("20");
        // the Airport tab has no radius filter, so a stored radius is not applied
        tab(2).edit().putString("pref_filter_radius", "10").commit();
        assertEquals(Arrays.asList(1004), leave(activity));

        activity = open(1, "City");
        // Price 10 drops 1005 at 8, radius 1500 keeps 1001 at 1.3 km, and parking 1 is 1001's
        // destination, so 1001 and 1004 pass.
        activity.pricePreference.setText("10");
        activity.radiusPreference.setText("1500");
        tab(1).edit().putStringSet("pref_filter_destination_parking", new HashSet<>(Arrays.asList("1"))).commit();
        assertEquals(Arrays.asList(1001, 1004), leave(activity));

        activity = open(1, "City");
        // Price 10 and parking 1 stay stored, and radius 1000 now leaves 1001 at 1.3 km out.
        activity.radiusPreference.setText("1000");
        assertEquals(Arrays.asList(1004), leave(activity));

        activity = open(1, "City");
        // Back to 1500 m, but the parking set no longer holds 1, which is 1001's destination, so
        // 1001 is out again.
        activity.radiusPreference.setText("1500");
        tab(1).edit().putStringSet("pref_filter_destination_parking", new HashSet<>(Arrays.asList("-1", "2"))).commit();
        assertEquals(Arrays.asList(1004), leave(activity));
    }

    @Test
    public void aPricelessOrderPassesOnlyWhenTickedAndAutoAcceptMakesANewOrderCurrent() throws Exception {
        // order 1007 (Airport, no price) comes with the session, once the seed's current order 1003 is done
        BroadcastFilterSettingsActivity activity = open(2, "Airport");
        // Minimum price 10 with auto accept on, but priceless orders are not ticked.
        activity.pricePreference.setText("10");
        tab(2).edit().putBoolean("pref_auto_accept", true).commit();
        leave(activity);
        app.getClient().send(new OrderDonePacket(1003, 9));
        app.getClient().send(new OpenSessionPacket());
        // The priceless order 1007 was not taken: once 1003 is done, the current id stays -1.
        TestSupport.await(() -> app.getPreferences().isSessionOpened() && app.getPreferences().getCurrentOrderId() == -1);
        tab(2).edit().putBoolean("pref_auto_accept", false).commit();
        // Auto accept is off, and without the tick 1007 is filtered out while 1001, 1004 and 1005
        // pass.
        assertEquals(Arrays.asList(1001, 1004, 1005), leave(open(2, "Airport")));

        // Ticking priceless orders lets 1007 through.
        tab(2).edit().putBoolean("pref_filter_none_price", true).commit();
        assertEquals(Arrays.asList(1001, 1004, 1005, 1007), leave(open(2, "Airport")));

        // Forgotten again, so 1003 is current once more and 1007 comes with the next session.
        DispatchStandIn.forget("102");
        tab(2).edit().putBoolean("pref_auto_accept", true).commit();
        leave(open(2, "Airport"));
        app.getClient().send(new OrderDonePacket(1003, 9));
        app.getClient().send(new OpenSessionPacket());
        // With the tick and auto accept both on, 1007 becomes the current order once 1003 is done.
        TestSupport.await(() -> app.getPreferences().getCurrentOrderId() == 1007);
        assertEquals(Order.Kind.CURRENT, new Select().from(Order.class).where("OrderId = ?", 1007).<Order>executeSingle().kind);
    }
}
