/*
 * Robolectric tests of StoreActivity for login 101 in RUB. build writes the store and archive
 * flags before the activity exists, and those flags choose the screen: a plain item list for the
 * store alone, the purchase archive alone, or two tabs for both. Buying goes through a
 * confirmation dialog and is checked against the balance that Drivers holds for the driver; the
 * archive loads in pages of 5 as the list is scrolled to its end. Switching the login to 999 makes
 * the requests fail, which the tests use for the error toast, the empty text and a retried page.
 */
package com.cynorio.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.http.request.StoreArchiveRequest;
import com.cynorio.http.request.StoreItemBuyRequest;
import com.cynorio.json.StoreItem;
import com.cynorio.preferences.Preferences;
import com.cynorio.stub.Drivers;
import com.cynorio.ui.fragment.StoreArchiveFragment;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.cynorio.TestSupport.dialog;
import static com.cynorio.TestSupport.message;
import static com.cynorio.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
        app.getPreferences().setLogin("101");
    }

    private ActivityController<StoreActivity> build(boolean store, boolean archive) {
        // commit() is synchronous, so onCreate of the activity built next reads these flags and
        // the currency.
        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_DRIVER_STORE, store)
                .putBoolean(Preferences.KEY_DRIVER_STORE_ARCHIVE, archive).putString(Preferences.KEY_CURRENCY, "RUB").commit();
        // The controller is returned unstarted so a test can drive the lifecycle itself, as the
        // stop during loading does.
        return Robolectric.buildActivity(StoreActivity.class);
    }

    private StoreActivity open(boolean store, boolean archive) {
        return build(store, archive).setup().get();
    }

    /** Waits for at least that many rows and gives what each shows. */
    private static List<String> rows(StoreActivity activity, int count) throws Exception {
        RecyclerView list = activity.findViewById(R.id.fragment_listview_recyclerView);
        // Waits for at least count rows, since more may already be loaded; TestSupport.rows then
        // gives each row's text.
        TestSupport.await(() -> list.getAdapter().getItemCount() >= count);
        return TestSupport.rows(list);
    }

    private static double balance() {
        // Reads the balance straight from Drivers for login 101, apart from anything the screen
        // shows.
        return Drivers.find("101").get("balance").getAsDouble();
    }

    private static void answer(StoreActivity activity, int button) {
        // Row 1 is the 50 RUB break without fee; the confirmation message must show before the
        // chosen button is pressed, and idle(0) runs what that click posted.
        row(activity.findViewById(R.id.fragment_listview_recyclerView), 1).performClick();
        assertEquals(activity.getString(R.string.store_confirm_dialog), message());
        ((AlertDialog) dialog()).getButton(button).performClick();
        TestSupport.idle(0);
    }

    @Test
    public void itemsAreListedWithPriceAndOnlyAConfirmedTapBuys() throws Exception {
        // Stopped while the items load, the screen lists them all the same.
        rows(build(true, false).create().start().stop().get(), 4);
        StoreActivity activity = open(true, false);
        // With only the store flag set there are no tabs.
        assertEquals(View.GONE, activity.findViewById(R.id.store_tabLayout).getVisibility());
        List<String> rows = rows(activity, 4);
        assertEquals("Priority for a day | Your orders are offered first for 24 hours | 150 RUB", rows.get(0));
        assertEquals("Break without fee | One extra break in the session | 50 RUB", rows.get(1));

        double before = balance();
        // Cancelling buys nothing and keeps the screen open.
        answer(activity, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());

        answer(activity, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // The toast gives the price and the new balance with two decimals; a balance of 1000 gives
        // one ending in 950.00.
        String message = String.format(Locale.US, "Break without fee bought for 50.00, the balance is %.2f", before - 50);
        TestSupport.await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // The balance must drop by exactly 50, hence the zero delta.
        assertEquals(before - 50, balance(), 0);
    }

    @Test
    public void archiveListsThePurchaseUnderItsDateAndTheNextPagesBringTheFollowingRowsToTheEnd() throws Exception {
        // whole pages of 5 in all, so that the page past the end comes back empty
        while ((new StoreArchiveRequest(app, 0).request().meta.totalCount + 1) % 5 != 0)
            new StoreItemBuyRequest(app, 2).request();
        // The loop above buys item 2 until the total is one short of a multiple of 5, e.g. from 7
        // up to 9, so this buy of item 3 makes it 10 and is the newest purchase.
        app.getRequestManager().request(new StoreItemBuyRequest(app, 3));
        // The second page, from offset 5, is fetched before the screen opens, to compare with what
        // scrolling appends.
        List<StoreItem> page2 = app.getRequestManager().request(new StoreArchiveRequest(app, 5)).objects;
        StoreActivity activity = open(false, true);
        List<String> rows = rows(activity, 2);
        // The newest group starts with a header row holding today's date, followed by the car wash
        // voucher bought just now.
        assertEquals(TimeUtils.getDateFormat().format(new Date()), rows.get(0));
        assertTrue(rows.get(1), rows.get(1).matches("\\d\\d:\\d\\d \\| Car wash voucher \\| 300 RUB"));

        // A next page that fails leaves the list shown, and a later scroll asks for it again.
        RecyclerView list = activity.findViewById(R.id.fragment_listview_recyclerView);
        // Under login 999 the next page request fails; resetting the toasts lets the wait see the
        // new one.
        app.getPreferences().setLogin("999");
        ShadowToast.reset();
        TestSupport.scrollToEnd(list);
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());
        app.getPreferences().setLogin("101");
        // Scrolling to the top and back to the end asks for the failed page again, now under login
        // 101.
        list.scrollBy(0, -100000);
        TestSupport.scrollToEnd(list);
        List<String> items = new ArrayList<>();
        for (String row : rows(activity, rows.size() + page2.size()))
            if (row.contains(" | "))
                items.add(row);
        StoreItem last = page2.get(page2.size() - 1);
        // Header rows are left out; the items are the first page of 5 followed by the second page.
        assertEquals(5 + page2.size(), items.size());
        // The appended rows are not a repeat of the first page.
        assertNotEquals(items.subList(0, page2.size()), items.subList(5, items.size()));
        assertEquals(TimeUtils.getTimeFormat().format(last.operationDatetime) + " | " + last.name + " | "
                + Format.formatDouble(last.price, "RUB"), items.get(items.size() - 1));

        int total = new StoreArchiveRequest(app, 0).request().meta.totalCount;
        // Each pass scrolls to the end to load the next page of 5 and gives it half a second; with
        // 10 in all, the single pass asks for the empty page past the end.
        for (int shown = 10; shown <= total; shown += 5) {
            TestSupport.scrollToEnd(list);
            Thread.sleep(500);
            TestSupport.idle(0);
        }
        // Every purchase appears exactly once, with no header row counted.
        assertEquals(total, TestSupport.rows(list).stream().filter(row -> row.contains(" | ")).count());
    }

    @Test
    public void bothShowTabsAndAnErrorShowsTheToastAndTheEmptyText() throws Exception {
        // Login 999 makes both tabs' requests fail.
        app.getPreferences().setLogin("999");
        ShadowToast.reset();
        StoreActivity activity = open(true, true);
        TabLayout tabs = activity.findViewById(R.id.store_tabLayout);
        // Both flags give two tabs, store and archive.
        assertEquals(2, tabs.getTabCount());
        for (int tab = 0; tab < 2; tab++) {
            tabs.getTabAt(tab).select();
            TestSupport.idle(0);
            TextView empty = activity.findViewById(android.R.id.empty);
            // Each tab shows the unexpected-error toast and the visible no-data text.
            TestSupport.await(() -> activity.getString(R.string.unexpected_error).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(activity.getString(R.string.no_data_to_display), empty.getText().toString());
            assertEquals(View.VISIBLE, empty.getVisibility());
            ShadowToast.reset();
        }
        // The last tab selected, the second, leaves StoreArchiveFragment in the container.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.store_container) instanceof StoreArchiveFragment);
    }
}
