/*
 * Reads and writes the app's settings in the default SharedPreferences of the given context. Most
 * getters only read a key with a fixed default, since Client writes the server's values. The
 * sign-in data, server address, company and notification counters have setters here, each writing
 * with apply(). Because every getter reads through the same SharedPreferences object, a value put
 * with apply() is visible to the next getter at once, before it reaches disk.
 */
package com.cynorio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.Gson;
import com.cynorio.R;
import com.cynorio.json.Company;

import java.util.Date;

/**
 * The app's settings over the default SharedPreferences: the server's values (written by the socket client under the
 * KEY_ names), the user's (written by SettingsActivity) and the sign-in data.
 */
public class Preferences {
    /**
     * These strings are the stored key names. Client prefixes "pref_" to each name the server
     * sends and looks the result up among these constants, so each constant must keep that prefix
     * to be matched.
     */
    public static final String KEY_TAKE_A_BREAK = "pref_take_a_break";
    public static final String KEY_SESSION_OPENED = "pref_is_session_opened";
    public static final String KEY_CURRENT_ORDER_ID = "pref_current_order_id";
    public static final String KEY_BANNED = "pref_banned";
    public static final String KEY_IN_DANGER = "pref_in_danger";
    public static final String KEY_UNBAN_DATE = "pref_unban_date";
    public static final String KEY_CURRENCY = "pref_currency";
    public static final String KEY_DRIVER_ID = "pref_driver_id";
    public static final String KEY_DRIVER_UUID = "pref_driver_uuid";
    public static final String KEY_ILLEGITIMATE_ORDER = "pref_illegitimate_order";
    public static final String KEY_PHOTO_CONTROL = "pref_photo_control_active";
    public static final String KEY_ALLOW_TAKE_BREAK = "pref_allow_take_break";
    public static final String KEY_TAXIMETER = "pref_taximeter_enabled";
    public static final String KEY_DRIVER_STORE = "pref_driver_store";
    public static final String KEY_DRIVER_STORE_ARCHIVE = "pref_driver_store_archive";
    public static final String KEY_SHOW_PARKINGS = "pref_show_parkings";
    public static final String KEY_HIDE_DRIVER_INFO_ON_MAP = "pref_hide_driver_info_on_map";
    public static final String KEY_RATING_ENABLED = "pref_rating_enabled";
    public static final String KEY_DONE_STATE_DISTANCE = "pref_done_state_distance";
    public static final String KEY_ARRIVED_STATE_DISTANCE = "pref_arrived_state_distance";
    public static final String KEY_TRAVEL_MIN_TIME = "pref_travel_min_time";
    public static final String KEY_ROUND_PRICE = "pref_round_price";
    public static final String KEY_ROUND_PRICE_UP = "pref_round_price_up";
    public static final String KEY_THEME = "pref_theme";
    public static final String KEY_VIBRATE = "pref_vibrate";
    public static final String KEY_PERSONAL_ORDER_SOUND = "pref_personal_order_sound";
    public static final String KEY_LIVE_NOW_SOUND = "pref_live_now_sound";
    public static final String KEY_SHOW_DRIVERS_ON_MAP = "pref_show_drivers_on_map";
    /**
     * Compared with the stored theme value. Only this exact string selects the dark theme; any
     * other value, or none, gives the light one.
     */
    public static final String THEME_DARK = "dark";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Exposes the store itself, so callers can edit keys directly. Client uses it to write a whole
     * server message through one editor.
     */
    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    public String getServerAddress() {
        // Defaults to localhost until a primary address is stored. Client opens its socket to this
        // address.
        return preferences.getString("pref_server_address", "localhost");
    }

    public void setPrimaryServerAddress(String address) {
        preferences.edit().putString("pref_server_address", address).apply();
    }

    public int getHttpPort() {
        // Port 0 until one is stored. Client connects its socket to this port.
        return preferences.getInt("pref_server_port", 0);
    }

    public void setPrimaryServerPort(int port) {
        preferences.edit().putInt("pref_server_port", port).apply();
    }

    public String getWebServer() {
        // Unlike the other strings here, this one is null until set, so a caller must check for
        // null.
        return preferences.getString("pref_web_server", null);
    }

    public void setWebServer(String webServer) {
        preferences.edit().putString("pref_web_server", webServer).apply();
    }

    public Company getCompany() {
        // Gson returns null for a null JSON string, so this gives null until setCompany has run.
        return new Gson().fromJson(preferences.getString("pref_company", null), Company.class);
    }

    public void setCompany(Company company) {
        // The whole Company is stored as one JSON string, so getCompany gets back only the fields
        // Gson wrote here.
        preferences.edit().putString("pref_company", new Gson().toJson(company)).apply();
    }

    public String getLogin() {
        // Login and password are empty strings until stored. Client sends them unchanged in its
        // AuthPacket on every connect attempt.
        return preferences.getString("pref_login", "");
    }

    public void setLogin(String login) {
        preferences.edit().putString("pref_login", login).apply();
    }

    public String getPassword() {
        return preferences.getString("pref_password", "");
    }

    public void setPassword(String password) {
        preferences.edit().putString("pref_password", password).apply();
    }

    public long getDriverId() {
        // Returns 0 until the server sends driver_id. Client stores this key as a long, so it must
        // be read with getLong.
        return preferences.getLong(KEY_DRIVER_ID, 0);
    }

    public String getPrefDriverUuid() {
        // Written both by setPrefDriverUuid and by Client when the server sends driver_uuid. The
        // later write wins.
        return preferences.getString(KEY_DRIVER_UUID, null);
    }

    public void setPrefDriverUuid(String uuid) {
        preferences.edit().putString(KEY_DRIVER_UUID, uuid).apply();
    }

    public String getCurrency() {
        return preferences.getString(KEY_CURRENCY, "");
    }

    public int getCurrentTheme() {
        // Returns a style resource id rather than the stored name.
        return THEME_DARK.equals(preferences.getString(KEY_THEME, ""))
                ? R.style.Theme_MobileDriver_Dark : R.style.Theme_MobileDriver_Light;
    }

    public long getCurrentOrderId() {
        // Returns -1 until the server has sent current_order_id. Client stores it as a long.
        return preferences.getLong(KEY_CURRENT_ORDER_ID, -1);
    }

    /**
     * The server-state flags from here on default to false until Client writes them from a state
     * or settings message.
     */
    public boolean isTakeBreak() {
        return preferences.getBoolean(KEY_TAKE_A_BREAK, false);
    }

    public boolean isSessionOpened() {
        return preferences.getBoolean(KEY_SESSION_OPENED, false);
    }

    public boolean isBanned() {
        return preferences.getBoolean(KEY_BANNED, false);
    }

    public boolean isInDanger() {
        return preferences.getBoolean(KEY_IN_DANGER, false);
    }

    public Date getUnbanDate() {
        // With no stored value this is new Date(0), the epoch, never null. Client stores the unban
        // date as epoch milliseconds.
        return new Date(preferences.getLong(KEY_UNBAN_DATE, 0));
    }

    public boolean isIllegitimateOrder() {
        return preferences.getBoolean(KEY_ILLEGITIMATE_ORDER, false);
    }

    public boolean isPhotoControlActive() {
        return preferences.getBoolean(KEY_PHOTO_CONTROL, false);
    }

    public boolean isAllowTakeBreak() {
        return preferences.getBoolean(KEY_ALLOW_TAKE_BREAK, false);
    }

    public boolean isTaximeterEnabled() {
        return preferences.getBoolean(KEY_TAXIMETER, false);
    }

    public boolean isDriverStore() {
        return preferences.getBoolean(KEY_DRIVER_STORE, false);
    }

    public boolean isDriverStoreArchive() {
        return preferences.getBoolean(KEY_DRIVER_STORE_ARCHIVE, false);
    }

    public boolean isShowParkings() {
        return preferences.getBoolean(KEY_SHOW_PARKINGS, false);
    }

    public int getNotificationsNewsCounter() {
        // The notification counters are not written by Client. Their setters replace the count
        // rather than add to it.
        return preferences.getInt("pref_news_counter", 0);
    }

    public void setNotificationsNewsCounter(int counter) {
        preferences.edit().putInt("pref_news_counter", counter).apply();
    }

    public int getNotificationsPcTasksCounter() {
        return preferences.getInt("pref_pc_tasks_counter", 0);
    }

    public void setNotificationsPcTasksCounter(int counter) {
        preferences.edit().putInt("pref_pc_tasks_counter", counter).apply();
    }

    public boolean isShowDriversOnMap() {
        // This flag and isVibrate default to true, so they stay on until false is stored. Client's
        // type lists do not include this key.
        return preferences.getBoolean(KEY_SHOW_DRIVERS_ON_MAP, true);
    }

    public boolean isHideDriverInfoOnMap() {
        return preferences.getBoolean(KEY_HIDE_DRIVER_INFO_ON_MAP, false);
    }

    public boolean isRatingEnabled() {
        return preferences.getBoolean(KEY_RATING_ENABLED, false);
    }

    public int getDoneStateDistance() {
        // The distances and the travel time read 0 until the server sends them. Client writes all
        // three as ints.
        return preferences.getInt(KEY_DONE_STATE_DISTANCE, 0);
    }

    public int getArrivedStateDistance() {
        return preferences.getInt(KEY_ARRIVED_STATE_DISTANCE, 0);
    }

    public int getTravelMinTime() {
        return preferences.getInt(KEY_TRAVEL_MIN_TIME, 0);
    }

    public float getRoundPrice() {
        // Defaults to 1, not 0. Client stores this key as a float, so it must be read with
        // getFloat.
        return preferences.getFloat(KEY_ROUND_PRICE, 1);
    }

    public boolean getRoundPriceUp() {
        return preferences.getBoolean(KEY_ROUND_PRICE_UP, false);
    }

    public Uri getPersonalOrderSoundUri() {
        // Falls back to the system default notification sound when no sound is stored. The stored
        // value is a URI string parsed on each call.
        return Uri.parse(preferences.getString(KEY_PERSONAL_ORDER_SOUND, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    public Uri getLiveNowSoundUri() {
        return Uri.parse(preferences.getString(KEY_LIVE_NOW_SOUND, Settings.System.DEFAULT_NOTIFICATION_URI.toString()));
    }

    public boolean isVibrate() {
        // Defaults to true, so vibration is on until false is stored.
        return preferences.getBoolean(KEY_VIBRATE, true);
    }
}
