/*
 * Static helpers for the order workflow: checks that decide whether an order may be completed,
 * started or cancelled, and the price arithmetic around it. The completion check reads the last
 * known location and the preferences for allowed distance and minimum travel time, and opens the
 * price dialog only when both pass. The price helpers come in pairs. One adds extras, discount or
 * markup to a base price, and the other recovers that same amount from a total, using the order's
 * fixed sum and percent. Wait time, wait price, rounding and the markup and discount labels
 * complete the set.
 */
package com.cynorio.order;

import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Address;
import com.cynorio.db.Order;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffCarExtra;
import com.cynorio.db.TariffDriverExtra;
import com.cynorio.ui.fragment.dialog.OrderPriceDialogFragment;
import com.cynorio.utils.DistanceUtils;
import com.cynorio.utils.Format;
import com.cynorio.utils.TimeUtils;
import com.cynorio.utils.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OrderHelper {

    /**
     * Returns false with a toast on the first failed check, distance before time. A null activity
     * skips the price dialog but still returns true.
     */
    static public boolean doneOrder(App app, FragmentActivity fragmentActivity, Order order){
        Location location = app.getLocationManager().getLastLocation();
        if(isFarFromDestination(app, location, order)){
            Utils.makeToast(app, app.getString(R.string.you_to_far_from_destination));
            return false;
        }

        if(isTravelTooShort(app, order)){
            Utils.makeToast(app, app.getString(R.string.travel_to_short));
            return false;
        }

        if(fragmentActivity != null) {
            OrderPriceDialogFragment.show(order.getId(), fragmentActivity);
        }
        return true;
    }

    static public boolean isFarFromDestination(App app, Location location, Order order){
        int distance = app.getPreferences().getDoneStateDistance();
        // A threshold of zero or less turns the check off. Only the last destination counts, and
        // an order with no destinations always passes.
        if(distance > 0){
            List<Address> destinations = order.destinations();
            if(destinations.size() > 0){
                double distanceToDestination = DistanceUtils.getDistance(location, destinations.get(destinations.size() - 1));
                // A computed distance of zero counts as near, whatever the threshold.
                if(distanceToDestination > 0 && distanceToDestination > distance) {
                    return true;
                }
            }
        }
        return false;
    }

    static public boolean isTravelTooShort(App app, Order order){
        int value = app.getPreferences().getTravelMinTime();
        if(value > 0 && order.onRouteDate != null) {
            // Example: a minimum of 5 with on-route status set 3 minutes ago gives 3 < 5, so the
            // trip is too short. With no on-route time the check passes.
            long minDiff = TimeUtils.millisecondsToMinutes(System.currentTimeMillis() - order.onRouteDate.getTime());
            if(minDiff < value){
                return true;
            }
        }
        return false;
    }

    static public boolean canStartPerforming(Order order) {
        Calendar calendar = Calendar.getInstance();
        // Allowed when the order's time is before now plus the reminder minutes. With a reminder
        // of 30, an order due in 20 minutes may start and one due in 45 may not; past orders
        // always may.
        calendar.add(Calendar.MINUTE, order.getReminderTime());
        Date lastAvailableTime = calendar.getTime();
        if(order.date.getTime() < lastAvailableTime.getTime()) {
            return true;
        }
        return false;
    }

    public static boolean canCancelOrder(Order order) {
        // A null order or type means the order cannot be cancelled.
        if(order != null && order.type != null && order.type.driverCanCancel) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isFarFromDestination, but measured against the order's address and the
     * arrived-state threshold.
     */
    public static boolean isFarFromClient(App app, Order order) {
        Address address = order.getAddress();
        int distance = app.getPreferences().getArrivedStateDistance();

        if(distance > 0) {
            double lengthFromClient = DistanceUtils.getDistance(app.getLocationManager().getLastLocation(), address);
            if(lengthFromClient > 0 && lengthFromClient > distance) {
                return true;
            }
        }

        return false;
    }

    public static double getExtrasPrice(Order order, Tariff tariff, double priceWithClientTariff){
        double priceExtras = 0;
        if(order != null && tariff != null) {
            for (TariffDriverExtra extra : TariffDriverExtra.getTariffExtras(tariff.getId(), order.getId())) {
                // Each extra adds its fixed price plus its percent of the client-tariff price.
                // With price 200, extras of 10 plus 5% and 0 plus 10% give 10 + 10 + 0 + 20 = 40.
                priceExtras += extra.price + (extra.percent * priceWithClientTariff / 100);
            }

            for (TariffCarExtra extra : TariffCarExtra.getTariffExtras(tariff.getId(), order.getId())) {
                priceExtras += extra.price + (extra.percent * priceWithClientTariff / 100);
            }
        }
        return priceExtras;
    }

    public static double getExtrasPriceFromPriceWithExtras(Order order, Tariff tariff, double priceWithExtras){
        double extraPrice = 0;
        double extraPercent = 0;
        // With no tariff the sums stay zero, so the base equals the total and the result is zero.
        if(order != null && tariff != null) {
            for (TariffDriverExtra extra : TariffDriverExtra.getTariffExtras(tariff.getId(), order.getId())) {
                extraPrice += extra.price;
                extraPercent += extra.percent;
            }

            for (TariffCarExtra extra : TariffCarExtra.getTariffExtras(tariff.getId(), order.getId())) {
                extraPrice += extra.price;
                extraPercent += extra.percent;
            }
        }

        double priceWithoutExtras = priceWithExtras;

        if(order != null) {
            // Inverse of getExtrasPrice: the total is taken as base × (1 + P/100) + F, where F and
            // P are the summed fixed prices and percents. Example: total 240, F 10, P 15 give base
            // 230 / 1.15 = 200, so 40 is returned.
            priceWithoutExtras = (priceWithExtras - extraPrice) / ((extraPercent / 100) + 1);
        }

        return priceWithExtras - priceWithoutExtras;
    }

    public static double getDiscountAmount(Order order, double priceWithExtras){
        if(order != null) {
            // Fixed sum plus percent of the price with extras: 300 with sum 20 and 10% gives 20 +
            // 30 = 50.
            return order.discountSum + priceWithExtras * order.discountPercent / 100;
        }
        return 0;
    }

    public static double getDiscountAmountFromPriceWithDiscount(Order order, double priceWithDiscount){
        double discountAmount = 0;
        if(order != null) {
            // Inverse of getDiscountAmount: the price before discount is (p + sum) / (1 −
            // percent/100). Example: 250 with sum 20 and 10% gives 270 / 0.9 = 300, so 50 is
            // returned.
            discountAmount = (priceWithDiscount + order.discountSum) / (1 - (order.discountPercent / 100.0)) - priceWithDiscount;
        }
        return discountAmount;
    }

    public static double getWaitPrice(App app, Order order, Tariff tariff){
        // Zero when the tariff is null, because the per-minute price is then zero.
        return getWaitTime(app, order, tariff) * getPricePerWaitMinute(tariff);
    }

    public static double getWaitTime(App app, Order order, Tariff tariff){
        if(order == null) {
            return 0;
        }
        // A stored wait time takes priority. Otherwise it is computed only for an order on route
        // that has a tariff and all three timestamps.
        if(order.waitTime > 0){
            return order.waitTime;
        } if(order.status == Order.Status.ON_ROUTE && tariff!= null && order.onRouteDate!= null && order.arrivedDate != null && order.date!= null) {
            // Waiting counts from arrival when the calc_wait_time_from resource reads "arrived",
            // and otherwise from the later of arrival and order time. It ends at the on-route
            // moment.
            long waitFrom = app.getResources().getString(R.string.calc_wait_time_from).equals("arrived") ? order.arrivedDate.getTime() : Math.max(order.arrivedDate.getTime(), order.date.getTime());
            // Truncated to whole seconds before converting to minutes.
            double waitTime = TimeUtils.secondsToMinutes((int) TimeUtils.millisecondsToSeconds(order.onRouteDate.getTime() - waitFrom));
            // Free minutes included in the minimum price are subtracted and the rest is clamped at
            // zero. Example: order time 5 minutes after arrival, on route 12 minutes after arrival
            // and 3 free minutes give 7 − 3 = 4, or 12 − 3 = 9 when counting from arrival.
            double waitTimeDiff = waitTime - tariff.minPriceIncludesWaitMinutes;
            return waitTimeDiff > 0 ? waitTimeDiff : 0;
        }

        return 0;
    }

    public static double getPricePerWaitMinute(Tariff tariff){
        if(tariff != null){
            return tariff.pricePerWaitMinute;
        }
        return 0;
    }

    public static double roundPrice(App app, double price){
        float roundPrice = app.getPreferences().getRoundPrice();
        if(!app.getPreferences().getRoundPriceUp()) {
            // Snaps to a multiple of the preference step. With step 5, 121 becomes 120 when
            // rounded and 125 when rounded up, and 123 becomes 125 either way.
            price = Math.round(price / roundPrice) * roundPrice;
        } else {
            price = Math.ceil(price / roundPrice) * roundPrice;
        }
        return Double.parseDouble(Format.formatDouble(price));
    }

    public static boolean maybeHasExternalTariff(Order order) {
        return order.source == Order.Source.RBT || order.source == Order.Source.UPUP || order.source == Order.Source.EXCHANGE;
    }

    public static double getMarkupAmount(Order order, double priceWithoutMarkupAmount){
        // Markup is figured on the price without markup: 200 with amount 15 and 10% gives 15 + 20
        // = 35. A null order gives 0.
        return (order != null ? order.markupAmount + (priceWithoutMarkupAmount * order.markupPercent / 100) : 0);
    }

    public static double getMarkupAmountFromPriceWithMarkup(Order order, double priceWithMarkupAmount){
        double priceWithoutMarkupAmount = priceWithMarkupAmount;
        if(order != null) {
            double priceWithMarkupPercent = priceWithMarkupAmount - order.markupAmount;
            // Inverse of getMarkupAmount: (235 − 15) / 1.1 = 200, so 35 is returned.
            priceWithoutMarkupAmount = priceWithMarkupPercent / ((order.markupPercent / 100) + 1);
        }
        return priceWithMarkupAmount - priceWithoutMarkupAmount;
    }

    public static String getMarkupText(App app, Order order, String currency){
        // The show_markup resource flag hides the label entirely.
        if (!app.getResources().getBoolean(R.bool.show_markup)) {
            return "";
        }

        StringBuilder orderMarkupText = new StringBuilder();
        // Builds a label such as "+10%", adds the localized "and" only when both parts are
        // positive, then "+" with the amount and currency. Zero parts are left out, so no markup
        // gives an empty string. The order must be non-null.
        if (order.markupPercent > 0) {
            orderMarkupText.append("+");
            orderMarkupText.append(Format.formatDouble(order.markupPercent));
            orderMarkupText.append("%");
        }

        if (order.markupPercent > 0 && order.markupAmount > 0) {
            orderMarkupText.append(" ");
            orderMarkupText.append(app.getString(R.string.and));
            orderMarkupText.append(" ");
        }

        if(order.markupAmount > 0) {
            orderMarkupText.append("+");
            orderMarkupText.append(Format.formatDouble(order.markupAmount, currency));
        }
        return orderMarkupText.toString();
    }

    /**
     * Same label as getMarkupText, but the amount is formatted without a currency.
     */
    public static String getMarkupTextWithoutCurrency(App app, Order order){
        if (!app.getResources().getBoolean(R.bool.show_markup)) {
            return "";
        }

        StringBuilder orderMarkupText = new StringBuilder();
        if (order.markupPercent > 0) {
            orderMarkupText.append("+");
            orderMarkupText.append(Format.formatDouble(order.markupPercent));
            orderMarkupText.append("%");
        }

        if (order.markupPercent > 0 && order.markupAmount > 0) {
            orderMarkupText.append(" ");
            orderMarkupText.append(app.getString(R.string.and));
            orderMarkupText.append(" ");
        }

        if(order.markupAmount > 0) {
            orderMarkupText.append("+");
            orderMarkupText.append(Format.formatDouble(order.markupAmount));
        }
        return orderMarkupText.toString();
    }

    /**
     * Unlike the markup labels, this one ignores show_markup, gives the percent no sign and
     * prefixes the fixed sum with "-".
     */
    public static String getDiscountText(App app, Order order, String currency){
        StringBuilder orderDiscountText = new StringBuilder();
        if (order.discountPercent > 0) {
            orderDiscountText.append(Format.formatDouble(order.discountPercent));
            orderDiscountText.append("%");
        }

        if (order.discountPercent > 0 && order.discountSum > 0) {
            orderDiscountText.append(" ");
            orderDiscountText.append(app.getString(R.string.and));
            orderDiscountText.append(" ");
        }

        if(order.discountSum > 0) {
            orderDiscountText.append("-");
            orderDiscountText.append(Format.formatDouble(order.discountSum, currency));
        }
        return orderDiscountText.toString();
    }
}
