/*
 * Checks OrderHelper's price arithmetic against numbers worked out by hand, under Robolectric so
 * that tariffs and their extras can be saved as database rows. Each forward rule (extras,
 * discount, markup) is paired with its inverse. The inverse takes a price that already includes
 * the amount and gives the same amount back. Wait time and wait price come from the order's status
 * and dates. Rounding reads its step and direction from the app's shared preferences, so that test
 * writes them before each call.
 */
package com.cynorio.order;

import com.cynorio.App;
import com.cynorio.db.CarExtra;
import com.cynorio.db.DriverExtra;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffCarExtra;
import com.cynorio.db.TariffDriverExtra;
import com.cynorio.preferences.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;

/** OrderHelper's price rules on numbers worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class OrderHelperRulesTest {
    /**
     * Milliseconds in one minute, used to place the order's dates on a minute scale that starts at
     * epoch zero.
     */
    private static final long MINUTE = 60000;
    /**
     * The Robolectric application, passed to the wait and rounding helpers, which take a context.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void extrasAddTheirPriceAndPercentOfTheOrdersExtrasOnly() {
        Tariff tariff = new Tariff();
        // Saved before the extras that point to it, so they are stored against a saved row.
        tariff.save();
        // Two car extras on the tariff, each with a flat price and no percent; the order below
        // chooses only extra 1.
        tariffCarExtra(tariff, 1, 50, 0);
        tariffCarExtra(tariff, 3, 100, 0);
        // A percent-only driver extra: it adds 10% of the base price passed in, here 100 of 1000.
        TariffDriverExtra driverExtra = new TariffDriverExtra();
        driverExtra.tariff = tariff;
        driverExtra.extraId = 2;
        driverExtra.percent = 10;
        driverExtra.save();
        Order order = new Order();
        CarExtra carExtra = new CarExtra();
        carExtra.extraId = 1;
        order.carExtras.add(carExtra);
        DriverExtra orderDriverExtra = new DriverExtra();
        orderDriverExtra.extraId = 2;
        order.driverExtras.add(orderDriverExtra);
        order.save();

        // 50 + 10% of 1000; extra 3 is the tariff's but not the order's
        assertEquals(150, OrderHelper.getExtrasPrice(order, tariff, 1000), 1e-9);
        // (1150 - 50) / 1.1 = 1000
        assertEquals(150, OrderHelper.getExtrasPriceFromPriceWithExtras(order, tariff, 1150), 1e-9);
        // With no tariff there are no prices to look up, so the order's two extras add nothing.
        assertEquals(0, OrderHelper.getExtrasPrice(order, null, 1000), 1e-9);
    }

    /**
     * Saves one car extra row tied to the tariff, with the given flat price and percent.
     */
    private static void tariffCarExtra(Tariff tariff, int extraId, double price, double percent) {
        TariffCarExtra extra = new TariffCarExtra();
        extra.tariff = tariff;
        extra.extraId = extraId;
        extra.price = price;
        extra.percent = percent;
        extra.save();
    }

    @Test
    public void discountAndMarkupAreSumPlusPercentAndTheirInversesGiveThemBack() {
        Order order = new Order();
        // Discount and markup each combine a flat sum with a percent of the base: 50 + 10% of 1000
        // = 150 for both.
        order.discountSum = 50;
        order.discountPercent = 10;
        order.markupAmount = 50;
        order.markupPercent = 10;
        assertEquals(150, OrderHelper.getDiscountAmount(order, 1000), 1e-9);
        // (850 + 50) / 0.9 - 850
        assertEquals(150, OrderHelper.getDiscountAmountFromPriceWithDiscount(order, 850), 1e-9);
        assertEquals(150, OrderHelper.getMarkupAmount(order, 1000), 1e-9);
        // 1150 - (1150 - 50) / 1.1
        assertEquals(150, OrderHelper.getMarkupAmountFromPriceWithMarkup(order, 1150), 1e-9);
        // Percent alone, with no flat sum: 225 - 225 / 1.125 = 225 - 200 = 25.
        order.markupAmount = 0;
        order.markupPercent = 12.5;
        assertEquals(25, OrderHelper.getMarkupAmountFromPriceWithMarkup(order, 225), 1e-9);
    }

    @Test
    public void waitTimeRunsFromArrivalToOnRouteLessTheFreeMinutes() {
        Tariff tariff = new Tariff();
        // The first 5 waited minutes are free, and each further minute costs 2.
        tariff.minPriceIncludesWaitMinutes = 5;
        tariff.pricePerWaitMinute = 2;
        Order order = new Order();
        // While the order is ON_ROUTE, the wait is measured from arrivedDate to onRouteDate.
        order.status = Order.Status.ON_ROUTE;
        order.date = new Date(0);
        order.arrivedDate = new Date(5 * MINUTE);
        order.onRouteDate = new Date(25 * MINUTE);
        // 20 minutes waited, 5 of them free, at 2 a minute
        assertEquals(15, OrderHelper.getWaitTime(app, order, tariff), 1e-9);
        assertEquals(30, OrderHelper.getWaitPrice(app, order, tariff), 1e-9);

        // Only 3 minutes waited, fewer than the 5 free ones, so the wait comes out as 0 rather
        // than as -2.
        order.onRouteDate = new Date(8 * MINUTE);
        assertEquals(0, OrderHelper.getWaitTime(app, order, tariff), 1e-9);
        // Once PERFORMING, the dates no longer count and the stored waitTime does.
        order.status = Order.Status.PERFORMING;
        assertEquals(0, OrderHelper.getWaitTime(app, order, tariff), 1e-9);
        // 7 stored minutes at 2 give 14, so no free minutes are taken off a stored wait.
        order.waitTime = 7;
        assertEquals(14, OrderHelper.getWaitPrice(app, order, tariff), 1e-9);
    }

    @Test
    public void pricesRoundToTheStepUpOrToNearest() {
        // Step 5, rounding to the nearest multiple: 122 goes down to 120 and 123 goes up to 125;
        // commit() writes synchronously, so the next call sees the values.
        app.getPreferences().getSharedPreferences().edit().putFloat(Preferences.KEY_ROUND_PRICE, 5)
                .putBoolean(Preferences.KEY_ROUND_PRICE_UP, false).commit();
        assertEquals(120, OrderHelper.roundPrice(app, 122), 1e-9);
        assertEquals(125, OrderHelper.roundPrice(app, 123), 1e-9);
        // Rounding up: 121 goes to the next multiple, 125, while 120 is already a multiple and
        // stays.
        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_ROUND_PRICE_UP, true).commit();
        assertEquals(125, OrderHelper.roundPrice(app, 121), 1e-9);
        assertEquals(120, OrderHelper.roundPrice(app, 120), 1e-9);
    }
}
