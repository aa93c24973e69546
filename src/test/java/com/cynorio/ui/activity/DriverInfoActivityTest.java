package com.cynorio.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.http.request.ArchiveRequest;
import com.cynorio.http.request.FinOperationsRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.http.request.RatingRequest;
import com.cynorio.json.Response;
import com.cynorio.preferences.Preferences;
import com.cynorio.stub.Drivers;
import com.cynorio.stub.StandIns;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import static com.cynorio.TestSupport.rows;
import static com.cynorio.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DriverInfoActivity's tabs and DriversRatingsActivity against the web stand-in, as driver 101. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoActivityTest {
    /**
     * Matches a date header row: two digits, a dot, two digits, a dot and four digits. matches()
     * needs the whole row to fit, so an item row that merely contains a date is not taken for a
     * header.
     */
    private static final String DATE = "\\d\\d\\.\\d\\d\\.\\d{4}";
    private App app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
        app.getPreferences().setLogin("101");
        // commit() writes synchronously, so the currency is stored before any activity reads it;
        // the " USD" the earnings row ends in comes from it.
        app.getPreferences().getSharedPreferences().edit().putString(Preferences.KEY_CURRENCY, "USD").commit();
    }

    /**
     * Counts the rows that are not date headers; one header followed by three orders gives 3.
     */
    private static int items(List<String> rows) {
        int items = 0;
        for (String row : rows)
            items += row.matches(DATE) ? 0 : 1;
        return items;
    }

    /**
     * Tab 0 is the one shown after setup, so only later tabs are selected, then idled on for 1000
     * so their page can load.
     */
    private DriverInfoActivity open(int tab) {
        DriverInfoActivity activity = Robolectric.buildActivity(DriverInfoActivity.class).setup().get();
        if (tab > 0) {
            ((TabLayout) activity.findViewById(R.id.driver_info_tabLayout)).getTabAt(tab).select();
            TestSupport.idle(1000);
        }
        return activity;
    }

    /** Opens the tab, checks the first page under date headers, scrolls and waits for the rest; returns the rows. */
    private List<String> pagedTab(int tab, int listId, HttpRequest<? extends Response<?>> firstPage) throws Exception {
        // The total is read with the same request the tab sends for its first page, before
        // opening, so the final wait knows how many items all pages hold together.
        int total = app.getRequestManager().request(firstPage).meta.totalCount;
        RecyclerView list = open(tab).findViewById(listId);
        TestSupport.await(() -> list.getAdapter().getItemCount() > 0);
        List<String> rows = rows(list);
        assertTrue(rows.get(0), rows.get(0).matches(DATE));
        // The first page carries five items; more than six rows means at least two date headers
        // among them, e.g. 5 items plus 2 headers makes 7.
        assertEquals(5, items(rows));
        assertTrue(rows.size() > 6);

        // A next page that fails ends the spinner and leaves the list; a later scroll asks for it again.
        app.getPreferences().setLogin("999");
        // Cleared so the wait below can end only on the toast of this failed page, not on one left
        // from earlier.
        ShadowToast.reset();
        TestSupport.scrollToEnd(list);
        TestSupport.await(() -> ShadowToast.getLatestToast() != null);
        // The spinner is a sibling of the list, reached through the list's parent view.
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(android.R.id.progress).getVisibility());
        assertEquals(rows, rows(list));
        app.getPreferences().setLogin("101");
        // Back to the top first, so the next scroll to the end is a new scroll that reaches the
        // bottom again and asks for the page once more.
        list.scrollBy(0, -100000);
        TestSupport.scrollToEnd(list);
        // Ends only when every page is in, counting items and not headers.
        TestSupport.await(() -> items(rows(list)) == total);
        return rows(list);
    }

    @Test
    public void profileShowsBalanceNameCarAndStatisticsAndRatingRowsOnlyWhenEnabled() throws Exception {
        // Stopped before the driver's data comes, the screen shows it all the same.
        DriverInfoActivity stopped = Robolectric.buildActivity(DriverInfoActivity.class).setup().pause().stop().get();
        TextView stoppedBalance = stopped.findViewById(R.id.driver_info_textView_balance);
        TestSupport.await(() -> stoppedBalance.getText().length() > 0);

        // One pass with the rating rows off and one with them on; each pass writes the flag before
        // building a new activity, which reads it at setup.
        for (boolean ratingEnabled : new boolean[]{false, true}) {
            app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_RATING_ENABLED, ratingEnabled).commit();
            DriverInfoActivity activity = open(0);
            TextView balance = activity.findViewById(R.id.driver_info_textView_balance);
            TestSupport.await(() -> balance.getText().length() > 0);
            assertEquals(String.format(Locale.US, "%.2f", Drivers.find("101").get("balance").getAsDouble()), balance.getText().toString());
            assertEquals("Ivan Petrov", text(activity.findViewById(R.id.driver_info_textView_name)));
            assertEquals("Skoda Octavia, white, A123BC", text(activity.findViewById(R.id.driver_info_textView_car)));
            assertEquals("21", text(activity.findViewById(R.id.driver_info_textView_week_statistic)));
            assertEquals("9800 USD", text(activity.findViewById(R.id.driver_info_textView_week_earnings)));
            // isShown() is false when the row or any parent is hidden; the values checked below
            // are filled in either way.
            assertEquals(ratingEnabled, activity.findViewById(R.id.driver_info_tableRow_rating).isShown());
            assertEquals(ratingEnabled, activity.findViewById(R.id.driver_info_tableRow_rating_position).isShown());
            assertEquals("78", text(activity.findViewById(R.id.driver_info_textView_rating)));
            assertEquals("1", text(activity.findViewById(R.id.driver_info_textView_rating_position)));
            TestSupport.idle(2000);
            // After two seconds of idling the loading overlay is gone.
            assertEquals(View.GONE, activity.findViewById(R.id.progress_layout).getVisibility());
        }
    }

    @Test
    public void financesRatingAndArchiveListTheirPagesUnderDateHeaders() throws Exception {
        // Other tests may add operations at the top; the oldest rows stay.
        List<String> finances = pagedTab(1, R.id.fragment_recyclerView, new FinOperationsRequest(app));
        // The last row is the oldest operation: a time such as 09:30, then the operation name and
        // the amount in the set currency.
        assertTrue(finances.get(finances.size() - 1), finances.get(finances.size() - 1).matches("\\d\\d:\\d\\d \\| Top-up \\| 200 USD"));

        List<String> ratings = pagedTab(2, R.id.rating_recyclerView, new RatingRequest(app));
        assertTrue(ratings.get(ratings.size() - 1).endsWith(" | Photo control passed | +50"));

        List<String> archive = pagedTab(3, R.id.fragment_recyclerView, new ArchiveRequest(app));
        assertTrue(archive.get(archive.size() - 1).endsWith(" | Mira Ave, 101 | Done"));
    }

    @Test
    public void driversRatingShowsOwnPositionAndNumbersRowsFromOne() throws Exception {
        open(2).findViewById(R.id.rating_button_drivers_ratings).performClick();
        // The intent the button started is reused below, so both logins open the screen exactly as
        // the button does.
        Intent intent = TestSupport.started(DriversRatingsActivity.class);

        // Driver 101 is first in the rating and gets the header; an unknown login gets none.
        for (String login : new String[]{"101", "999"}) {
            app.getPreferences().setLogin(login);
            DriversRatingsActivity activity = Robolectric.buildActivity(DriversRatingsActivity.class, intent).setup().get();
            RecyclerView list = activity.findViewById(R.id.fragment_recyclerView);
            TestSupport.await(() -> list.getAdapter().getItemCount() > 0);
            List<String> rows = rows(list);
            // Only for 101 is the first row the header with his own position; removing it lets the
            // numbered rows be checked at the same indices for both logins.
            if (login.equals("101"))
                assertEquals(activity.getString(R.string.your_rating_position, 1), rows.remove(0));
            // Each row reads position, login and rating, with positions counted from 1.
            assertEquals("1 | 101 | 78", rows.get(0));
            assertEquals("2 | 102 | 55", rows.get(1));
        }
    }

    @Test
    public void serverErrorShowsTheErrorToastAndClearsTheOverlay() throws Exception {
        app.getPreferences().setLogin("999");
        DriverInfoActivity activity = open(0);
        View overlay = activity.findViewById(R.id.progress_layout);
        // The overlay shows straight after setup, before the error has come back.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TestSupport.await(() -> activity.getString(R.string.unexpected_error).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.idle(2000);
        // After the error and two seconds of idling the overlay has been cleared.
        assertEquals(View.GONE, overlay.getVisibility());

        // The finances and rating tabs, and the drivers' ratings out of reach, end their spinner and show the empty text.
        for (int[] tab : new int[][]{{1, R.id.fragment_recyclerView}, {2, R.id.rating_recyclerView}}) {
            View page = (View) open(tab[0]).findViewById(tab[1]).getParent();
            TestSupport.await(() -> page.findViewById(android.R.id.progress).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, page.findViewById(android.R.id.empty).getVisibility());
        }
        // Set before the ratings screen is built, so its first request already goes to this
        // address.
        app.getPreferences().setWebServer(StandIns.HOST + ":1");
        // Built with no extras, unlike the screen started from the rating tab.
        DriversRatingsActivity ratings = Robolectric.setupActivity(DriversRatingsActivity.class);
        TestSupport.await(() -> ratings.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ratings.findViewById(android.R.id.empty).getVisibility());
    }
}
