package com.cynorio.filter;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynorio.App;
import com.cynorio.db.OrderTab;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * One broadcast tab's filters, in the SharedPreferences file "tab_<id>": which filters the server allows for the tab
 * (written by the socket client), and the values the driver set in BroadcastFilterSettingsActivity.
 */
public class FilterPreferences {
    private static final String KEY_RADIUS_ENABLED = "radius_filter";
    private static final String KEY_PRICE_ENABLED = "price_filter";
    private static final String KEY_DESTINATION_ENABLED = "destination_filter";
    private static final String KEY_AUTO_ACCEPT_ENABLED = "auto_accept_filter";

    private final SharedPreferences preferences;

    public FilterPreferences(App app, int tabId) {
        preferences = app.getSharedPreferences(String.format(Locale.US, "tab_%d", tabId), Context.MODE_PRIVATE);
    }

    /** Stores which filters the server allows for the tab. */
    public void setEnabledFilters(OrderTab tab) {
        preferences.edit()
                .putBoolean(KEY_RADIUS_ENABLED, tab.radiusFilter)
                .putBoolean(KEY_PRICE_ENABLED, tab.priceFilter)
                .putBoolean(KEY_DESTINATION_ENABLED, tab.destinationFilter)
                .putBoolean(KEY_AUTO_ACCEPT_ENABLED, tab.autoAcceptFilter)
                .apply();
    }

    public boolean isRadiusFilterEnabled() {
        return preferences.getBoolean(KEY_RADIUS_ENABLED, false);
    }

    public boolean isPriceFilterEnabled() {
        return preferences.getBoolean(KEY_PRICE_ENABLED, false);
    }

    public boolean isDestinationFilterEnabled() {
        return preferences.getBoolean(KEY_DESTINATION_ENABLED, false);
    }

    public boolean isAutoAcceptFilterEnabled() {
        return preferences.getBoolean(KEY_AUTO_ACCEPT_ENABLED, false);
    }

    /** The minimum price; 0 when unset. */
    public int getPriceFilter() {
        return getInt("pref_filter_min_price");
    }

    /** Whether orders without a price pass the minimum price. */
    public boolean isNonePriceFilter() {
        return preferences.getBoolean("pref_filter_none_price", false);
    }

    /** Whether the tab's new orders that pass the filters are accepted at once. */
    public boolean isAutoAccept() {
        return preferences.getBoolean("pref_auto_accept", false);
    }

    /** The radius in metres; 0 when unset. */
    public int getRadiusFilter() {
        return getInt("pref_filter_radius");
    }

    /** The allowed destination parking ids ("-1" = no destination parking); empty allows all. */
    public Set<String> getDestinationParkingFilter() {
        return preferences.getStringSet("pref_filter_destination_parking", Collections.<String>emptySet());
    }

    // EditTextPreference stores text, which the driver may have left empty
    private int getInt(String key) {
        try {
            return Integer.parseInt(preferences.getString(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
