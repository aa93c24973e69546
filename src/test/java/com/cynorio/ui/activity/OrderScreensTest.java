/*
 * Robolectric tests of the order screens for signed-in login 101: OrderActivity showing an order,
 * its client-info and extras dialogs, the done button's distance, time and price checks, and
 * TaximeterActivity's price refreshed each second. setUp grants fine location and enables the GPS
 * provider, so the done checks can read the position that locate() sets. Every OrderActivity is
 * opened through open(), which waits until the order has loaded and its action buttons show.
 * tearDown closes the app's client and calls DispatchStandIn.forget for the same login.
 */
package com.cynorio.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.preferences.Preferences;
import com.cynorio.stub.DispatchStandIn;
import com.cynorio.utils.TimeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.cynorio.TestSupport.dialog;
import static com.cynorio.TestSupport.message;
import static com.cynorio.TestSupport.ok;
import static com.cynorio.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** OrderActivity, its menus, the order price dialog and the taximeter, for driver 101 on both stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OrderScreensTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.signedIn("101", "1234");
        // Without this permission and an enabled GPS provider, the checks behind the done button
        // would have no position to read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        app.getClient().close();
        DispatchStandIn.forget("101");
    }

    private OrderActivity open(Intent intent) throws Exception {
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        // The actions layout turns visible once the order is shown; callers click its buttons, so
        // they must not run before that.
        TestSupport.await(() -> activity.findViewById(R.id.order_layout_actions).getVisibility() == View.VISIBLE);
        return activity;
    }

    private OrderActivity openOrder1002() throws Exception {
        // With EXTRA_ORDER_ID the screen shows that order; without it, as in the client-info and
        // done tests, it shows another one, at 3 Hill Street.
        return open(new Intent(app, OrderActivity.class).putExtra(OrderActivity.EXTRA_ORDER_ID, 1002));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Order order1003() {
        // ActiveAndroid query on the OrderId column; executeSingle gives the first match or null,
        // and tests that change the order save it back before opening a screen.
        return new Select().from(Order.class).where("OrderId = ?", 1003).executeSingle();
    }

    @Test
    public void orderScreenShowsTheOrderAndStopsItsRinging() throws Exception {
        // Playing the personal-order sound also starts the vibrator, which opening the order must
        // stop.
        app.getSoundManager().playPersonalOrderSound();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        OrderActivity activity = openOrder1002();
        assertFalse(shadowOf(vibrator).isVibrating());
        // The pickup time is parsed with an explicit +0000 zone and formatted through TimeUtils,
        // so the expected text follows the device's zone as the screen does.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm Z", Locale.US).parse("2026-12-19 08:00 +0000");
        assertEquals("7 Lake Road", text(activity, R.id.order_textView_address));
        assertEquals(TimeUtils.getTimeFormat().format(date), text(activity, R.id.order_textView_time));
        assertEquals("Terminal B", text(activity, R.id.order_textView_destination_address));
        assertEquals("35 USD", text(activity, R.id.order_textView_price));
        assertEquals("Child seat", text(activity, R.id.order_textView_extras));
        assertEquals("Cash, Card", text(activity, R.id.order_textView_payment_types));
        assertEquals("Call on arrival", text(activity, R.id.order_textView_note));
    }

    @Test
    public void clientInfoMenuSendsPhoneAndNameButNotAShortPhone() throws Exception {
        OrderActivity activity = open(new Intent(app, OrderActivity.class));
        assertEquals("3 Hill Street", text(activity, R.id.order_textView_address));
        activity.findViewById(R.id.order_button_add_client_info).performClick();
        Dialog menu = dialog();
        EditText phone = menu.findViewById(R.id.add_client_info_phone_edit_text);
        ((EditText) menu.findViewById(R.id.add_client_info_name_edit_text)).setText("Ann");
        // A three-digit phone is refused: the save click leaves the dialog open and sends nothing.
        phone.setText("123");
        menu.findViewById(R.id.add_info_save_client_button).performClick();
        assertTrue(menu.isShowing());
        // A seven-digit phone passes, so the save click sends phone and name and closes the
        // dialog.
        phone.setText("5551234");
        menu.findViewById(R.id.add_info_save_client_button).performClick();
        assertFalse(menu.isShowing());
        // one note line: the short phone was never sent
        TestSupport.await(() -> text(activity, R.id.order_textView_note).equals("Client: Ann 5551234"));
    }

    @Test
    public void extrasMenuShowsTheTariffsExtrasWithTheOrdersCheckedAndSendsTheChecked() throws Exception {
        OrderActivity activity = openOrder1002();
        activity.findViewById(R.id.order_button_edit_extras).performClick();
        Dialog menu = dialog();
        RecyclerView list = menu.findViewById(R.id.edit_order_extras_recycler_view);
        // Each row reads name, fixed charge and percentage; only the first, the order's child
        // seat, starts checked.
        String[] extras = {"Child seat: 2.0 USD, 0.0%", "Air conditioning: 0.0 USD, 5.0%", "Help with luggage: 3.0 USD, 0.0%"};
        assertEquals(extras.length, list.getAdapter().getItemCount());
        for (int i = 0; i < extras.length; i++) {
            CheckedTextView extra = row(list, i).findViewById(R.id.order_extra_checkedTextView);
            assertEquals(extras[i], extra.getText().toString());
            assertEquals(i == 0, extra.isChecked());
        }
        // The locked row of the checked extra, bound again to an unchecked one, is not locked.
        RecyclerView.Adapter adapter = list.getAdapter();
        // Binding one holder first to the checked row 0 and then to row 1 shows whether binding
        // resets the enabled state.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        assertTrue(holder.itemView.findViewById(R.id.order_extra_checkedTextView).isEnabled());
        // Checking rows 1 and 2 next to the already checked row 0 makes the saved set all three
        // extras.
        row(list, 1).performClick();
        row(list, 2).performClick();
        menu.findViewById(R.id.edit_order_extras_save_button).performClick();
        TestSupport.await(() -> text(activity, R.id.order_textView_extras).equals("Child seat, Air conditioning, Help with luggage"));
    }

    private void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private void done(OrderActivity activity, int travelMinTime) {
        // commit() writes synchronously, so the done click reads this minimum travel time; idle(0)
        // then runs the posted work so the toast or dialog exists before the asserts.
        app.getPreferences().getSharedPreferences().edit().putInt(Preferences.KEY_TRAVEL_MIN_TIME, travelMinTime).commit();
        activity.findViewById(R.id.order_button_done).performClick();
        TestSupport.idle(0);
    }

    @Test
    public void doneIsRefusedTooFarOrTooEarlyElseShowsThePriceAndOkEndsTheOrder() throws Exception {
        Order current = order1003();
        // On route ten minutes ago: below, a minimum travel time of 15 is refused and one of 5 is
        // accepted.
        current.onRouteDate = new Date(System.currentTimeMillis() - 10 * 60000);
        current.save();
        OrderActivity activity = open(new Intent(app, OrderActivity.class));
        // Done is only accepted within 300 m of the destination.
        app.getPreferences().getSharedPreferences().edit().putInt(Preferences.KEY_DONE_STATE_DISTANCE, 300).commit();

        locate(55.74, 37.63); // the pickup, 4 km from the destination
        // 4 km is beyond the 300 m limit, so the toast says the driver is too far, whatever the
        // minimum time.
        done(activity, 5);
        assertEquals(app.getString(R.string.you_to_far_from_destination), ShadowToast.getTextOfLatestToast());
        locate(55.777, 37.655); // about 110 m from it
        // 110 m is within the limit, but 10 minutes on route is under the 15 required, so the
        // travel is too short.
        done(activity, 15);
        assertEquals(app.getString(R.string.travel_to_short), ShadowToast.getTextOfLatestToast());
        // With a minimum of 5 both checks pass and the price dialog opens.
        done(activity, 5);

        // 9 plus the 10% markup, up to the next 0.5
        assertEquals(app.getString(R.string.order_price, "10 USD"), message());
        // Confirming ends the order asynchronously, hence the wait for the current order id to
        // drop to -1 and the screen to finish.
        ok();
        TestSupport.await(() -> app.getPreferences().getCurrentOrderId() == -1 && activity.isFinishing());
    }

    @Test
    public void taximeterShowsTheCurrentOrdersPriceEverySecond() {
        Order current = order1003();
        // Order and arrival times at 0 and the on-route time at 15 minutes give the 15 minutes of
        // waiting charged below.
        current.status = Order.Status.ON_ROUTE;
        current.date = new Date(0);
        current.arrivedDate = new Date(0);
        current.onRouteDate = new Date(15 * 60000);
        CarExtra air = new CarExtra();
        // These two extras account for the 5% and the 3 in the sum below.
        air.extraId = 2;
        current.carExtras.add(air);
        DriverExtra luggage = new DriverExtra();
        luggage.extraId = 1;
        current.driverExtras.add(luggage);
        current.save();
        TaximeterActivity activity = Robolectric.buildActivity(TaximeterActivity.class).setup().get();
        // wait 15 - 5 free minutes at 0.3 = 3 on 9; extras 5% of 12 + 3; markup 10% of 15.6 = 17.16, up to 0.5
        assertEquals("17.5 USD", text(activity, R.id.taximeter_textView_price));

        // Without the markup the same 15.6 rounds up to 16; idle(1000) lets the next per-second
        // refresh reload the saved order.
        current.markupPercent = 0;
        current.save();
        TestSupport.idle(1000);
        assertEquals("16 USD", text(activity, R.id.taximeter_textView_price));

        // With no current order id, the next refresh shows the no-current-order text instead of a
        // price.
        app.getPreferences().getSharedPreferences().edit().putLong(Preferences.KEY_CURRENT_ORDER_ID, -1).commit();
        TestSupport.idle(1000);
        assertEquals(app.getString(R.string.no_current_order), text(activity, R.id.taximeter_textView_price));
    }
}
