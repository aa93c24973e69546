/*
 * Runs the link to the dispatch server on a thread per connection and applies what arrives to
 * local storage. connect starts a Connection thread that loops through connecting, signing in and
 * reading. Each line read goes to handle, which switches on the message type inside one database
 * transaction. Outgoing packets are turned into JSON on the caller's thread and written on the
 * single writer thread. connect, close and reconnect lock the Client, and refuse clears the field
 * under the same lock, so an older connection never clears a newer one.
 */
package com.cynorio.socket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.db.Address;
import com.cynorio.db.Driver;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Order;
import com.cynorio.db.OrderTab;
import com.cynorio.db.Parking;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffCarExtra;
import com.cynorio.db.TariffDriverExtra;
import com.cynorio.db.TariffExtra;
import com.cynorio.db.WebApp;
import com.cynorio.filter.FilterPreferences;
import com.cynorio.json.adapter.DateTypeAdapter;
import com.cynorio.notification.SoundManager;
import com.cynorio.socket.packet.AuthPacket;
import com.cynorio.socket.packet.Packet;
import com.cynorio.ui.activity.BaseActivity;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.cynorio.preferences.Preferences.*;

/**
 * The connection to the dispatch server, one line of JSON ({"type":..,"data":..}) per message each way. Signs in with
 * the stored login and password, writes the server's settings and state to Preferences (the server names a value as
 * its key without "pref_") and its data to the ORM tables, and reconnects after a lost connection until close().
 * The sign-in carries each broadcast tab's filters, and stores which filters the server allows for each tab.
 * A refused sign-in is shown in the front activity and ends the connection.
 */
public class Client {
    private static final String TAG = "Client";
    private static final long RECONNECT_DELAY = 2000;
    /**
     * These lists decide the type each server value is stored with. A key in none of them, and not
     * KEY_ROUND_PRICE or KEY_UNBAN_DATE, is dropped. Preferences must read each key with the same
     * type, or SharedPreferences throws ClassCastException.
     */
    private static final List<String> BOOLEANS = Arrays.asList(KEY_TAKE_A_BREAK, KEY_SESSION_OPENED, KEY_BANNED,
            KEY_IN_DANGER, KEY_ILLEGITIMATE_ORDER, KEY_PHOTO_CONTROL, KEY_ALLOW_TAKE_BREAK, KEY_TAXIMETER,
            KEY_DRIVER_STORE, KEY_DRIVER_STORE_ARCHIVE, KEY_SHOW_PARKINGS, KEY_HIDE_DRIVER_INFO_ON_MAP,
            KEY_RATING_ENABLED, KEY_ROUND_PRICE_UP);
    private static final List<String> INTS = Arrays.asList(KEY_DONE_STATE_DISTANCE, KEY_ARRIVED_STATE_DISTANCE,
            KEY_TRAVEL_MIN_TIME);
    private static final List<String> LONGS = Arrays.asList(KEY_CURRENT_ORDER_ID, KEY_DRIVER_ID);
    private static final List<String> STRINGS = Arrays.asList(KEY_CURRENCY, KEY_DRIVER_UUID);

    private final App app;
    /**
     * LOWER_CASE_WITH_UNDERSCORES maps the server's snake_case keys onto camelCase fields that
     * have no SerializedName; for example, order_id fills orderId. Date fields go through
     * DateTypeAdapter.
     */
    private final Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
    /**
     * Sounds are posted here so they play on the main thread rather than on the connection thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    // socket writes are network I/O, which Android forbids on the UI thread the packets come from
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * volatile because send reads it without the lock from any thread, while connect, close and
     * refuse change it.
     */
    private volatile Connection connection;

    public Client(App app) {
        this.app = app;
    }

    public synchronized void connect() {
        // A connect while a connection exists does nothing, so MainService's repeated
        // onStartCommand never starts a second thread.
        if (connection == null) {
            connection = new Connection();
            new Thread(connection, TAG).start();
        }
    }

    public void send(Packet<?> packet) {
        // Captures the connection once, so the queued write goes to the connection that was
        // current at send time even if it is replaced later. With no connection the packet is
        // dropped. A connection that is still connecting also drops it, because its out is null.
        final Connection target = connection;
        final String line = gson.toJson(packet);
        if (target != null)
            writer.execute(() -> target.write(line));
    }

    /**
     * Closing the Connection ends its loop. The field is set to null so the next connect makes a
     * fresh one.
     */
    public synchronized void close() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * close and connect run under one lock, so no other connect can slip in between them.
     */
    public synchronized void reconnect() {
        close();
        connect();
    }

    /** Applies one message of the server in one transaction, so that loaders never see a table half replaced. */
    private void handle(Connection from, String line) {
        // A line that is not a JSON object makes this throw before the transaction begins.
        JsonObject message = JsonParser.parseString(line).getAsJsonObject();
        JsonElement data = message.get("data");
        // Set inside the transaction but acted on only after it ends, so sign-in listeners see
        // committed tables.
        boolean signedIn = false;
        SQLiteDatabase database = Cache.getDatabase();
        // Every save and delete below forms one unit: either all of a message applies or, on an
        // exception, none of it does.
        database.beginTransaction();
        try {
            // Types not listed are ignored, and still commit an empty transaction.
            switch (message.get("type").getAsString()) {
                case "auth":
                    signedIn = signIn(from, data.getAsJsonObject());
                    break;
                case "state":
                    writePreferences(data.getAsJsonObject());
                    break;
                case "order":
                    // Orders pushed one at a time ring when new, unlike the orders restored at
                    // sign-in.
                    saveOrder(data.getAsJsonObject(), true);
                    break;
                case "order_removed":
                    deleteOrder(data.getAsJsonObject().get("order_id").getAsInt());
                    break;
                case "driver_parkings":
                    replace(data.getAsJsonArray(), DriverParking.class);
                    break;
            }
            // Reached only when no case threw. Without it, endTransaction rolls everything back.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        if (signedIn) {
            // Sticky, so a screen that registers later still receives the state. 4 is posted after
            // sign-in, and 3 at each connect attempt in Connection.run.
            app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(4));
            app.getEventBus().post(new SocketEvents.AuthEvent());
        }
    }

    private boolean signIn(Connection from, JsonObject data) {
        // On refusal nothing is written, and refuse ends this connection with the server's
        // message.
        if (!data.get("success").getAsBoolean()) {
            from.refuse(data.get("message").getAsString());
            return false;
        }
        // Settings and state go through the same key mapping. State is applied second, so a key
        // present in both keeps its state value.
        writePreferences(data.getAsJsonObject("settings"));
        writePreferences(data.getAsJsonObject("state"));
        // replace returns the saved tabs, so each tab's filter preferences are set from its row
        // without a second query.
        for (OrderTab tab : replace(data.getAsJsonArray("order_tabs"), OrderTab.class))
            new FilterPreferences(app, tab.tabId).setEnabledFilters(tab);
        replace(data.getAsJsonArray("web_apps"), WebApp.class);
        replace(data.getAsJsonArray("parkings"), Parking.class);
        replace(data.getAsJsonArray("driver_parkings"), DriverParking.class);
        replace(data.getAsJsonArray("drivers"), Driver.class);
        // Orders, addresses, tariffs and extras are cleared together because they are rebuilt from
        // the lists below rather than through replace. After this, saveOrder's delete finds
        // nothing.
        clear(Order.class, Address.class, Tariff.class, TariffCarExtra.class, TariffDriverExtra.class);
        // ring is false, so orders present at sign-in are restored without a sound.
        for (JsonElement order : data.getAsJsonArray("orders"))
            saveOrder(order.getAsJsonObject(), false);
        for (JsonElement json : data.getAsJsonArray("tariffs")) {
            Tariff tariff = gson.fromJson(json, Tariff.class);
            // The tariff is saved before its extras so that each extra can reference a stored
            // tariff.
            tariff.save();
            saveExtras(json.getAsJsonObject().getAsJsonArray("car_extras"), TariffCarExtra.class, tariff);
            saveExtras(json.getAsJsonObject().getAsJsonArray("driver_extras"), TariffDriverExtra.class, tariff);
        }
        return true;
    }

    private <T extends TariffExtra> void saveExtras(JsonArray extras, Class<T> type, Tariff tariff) {
        // Each extra is linked to its tariff through the tariff field, which is set before saving.
        for (JsonElement json : extras) {
            T extra = gson.fromJson(json, type);
            extra.tariff = tariff;
            extra.save();
        }
    }

    private void writePreferences(JsonObject values) {
        SharedPreferences.Editor editor = app.getPreferences().getSharedPreferences().edit();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            // The server sends names without the prefix. For example, banned becomes pref_banned,
            // which equals KEY_BANNED and is therefore stored as a boolean.
            String key = "pref_" + entry.getKey();
            JsonElement value = entry.getValue();
            // The type lists are checked in turn. round_price is stored as a float. unban_date is
            // parsed through DateTypeAdapter and stored as epoch milliseconds, which
            // Preferences.getUnbanDate turns back into a Date.
            if (BOOLEANS.contains(key))
                editor.putBoolean(key, value.getAsBoolean());
            else if (INTS.contains(key))
                editor.putInt(key, value.getAsInt());
            else if (LONGS.contains(key))
                editor.putLong(key, value.getAsLong());
            else if (STRINGS.contains(key))
                editor.putString(key, value.getAsString());
            else if (key.equals(KEY_ROUND_PRICE))
                editor.putFloat(key, value.getAsFloat());
            else if (key.equals(KEY_UNBAN_DATE))
                editor.putLong(key, gson.fromJson(value, Date.class).getTime());
        }
        // One apply per message, so all of a message's values change together in memory.
        editor.apply();
    }

    @SafeVarargs
    private final void clear(Class<? extends Model>... types) {
        for (Class<? extends Model> type : types)
            new Delete().from(type).execute();
    }

    private <T extends Model> List<T> replace(JsonArray rows, Class<T> type) {
        // Every existing row is dropped first, so a type sent with an empty array ends up with no
        // rows.
        clear(type);
        List<T> saved = new ArrayList<>();
        for (JsonElement row : rows) {
            T model = gson.fromJson(row, type);
            model.save();
            saved.add(model);
        }
        return saved;
    }

    /** The filters of the tabs known from the last sign-in. */
    private List<AuthPacket.Filter> filters() {
        List<AuthPacket.Filter> filters = new ArrayList<>();
        // Reads the tabs saved by the last sign-in. On the very first connection there are none,
        // so that sign-in carries an empty filter list.
        for (OrderTab tab : new Select().from(OrderTab.class).<OrderTab>execute())
            filters.add(new AuthPacket.Filter(tab.tabId, new FilterPreferences(app, tab.tabId)));
        return filters;
    }

    /** Saves the order with its destinations in place of the one with its orderId; a new one rings when asked. */
    private void saveOrder(JsonObject json, boolean ring) {
        Order order = gson.fromJson(json, Order.class);
        // Checked before the delete below, because afterwards the old row is gone. This flag
        // decides whether a sound plays.
        boolean known = new Select().from(Order.class).where("OrderId = ?", order.orderId).executeSingle() != null;
        // Removing the old order and its addresses first keeps one row per orderId and drops
        // destinations the new version no longer lists.
        deleteOrder(order.orderId);
        order.save();
        // An order sent without destinations ends up with no addresses, since they were deleted
        // above.
        if (json.has("destinations")) {
            for (JsonElement destination : json.getAsJsonArray("destinations")) {
                Address address = gson.fromJson(destination, Address.class);
                address.orderId = order.orderId;
                address.save();
            }
        }
        if (ring && !known) {
            SoundManager sounds = app.getSoundManager();
            // An order first seen in an order message with kind BROADCAST plays the broadcast
            // sound; any other new order plays the personal-order sound.
            main.post(order.kind == Order.Kind.BROADCAST ? sounds::playBroadcastSound : sounds::playPersonalOrderSound);
        }
    }

    private void deleteOrder(int orderId) {
        // Addresses are matched by the same order id, which saveOrder copies onto each
        // destination.
        new Delete().from(Order.class).where("OrderId = ?", orderId).execute();
        new Delete().from(Address.class).where("OrderId = ?", orderId).execute();
    }

    /** One connection's life: connects, signs in and reads, again after each loss, until closed or refused. */
    private class Connection implements Runnable {
        /**
         * These fields are volatile because close, refuse and write run on threads other than
         * run's.
         */
        private volatile boolean closed;
        private volatile Socket socket;
        private volatile PrintWriter out;

        @Override
        public void run() {
            while (!closed) {
                // Posted at each attempt, replacing the sticky state left by the previous one.
                app.getEventBus().postSticky(new SocketEvents.ConnectionStateEvent(3));
                boolean connected = false;
                try (Socket s = new Socket()) {
                    // Stored before connecting so that close can abort a connect in progress. The
                    // closed check right after catches a close that came before the socket was
                    // stored.
                    socket = s;
                    if (closed)
                        return;
                    s.connect(new InetSocketAddress(app.getPreferences().getServerAddress(),
                            app.getPreferences().getHttpPort()));
                    // Records that the socket did connect. This later picks the reconnecting sound
                    // over the failed-connect sound.
                    connected = true;
                    // println flushes automatically, so each line reaches the socket as soon as it
                    // is written.
                    out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8), true);
                    // The sign-in is the first line sent, before anything is read. The server's
                    // reply arrives as an auth message.
                    write(gson.toJson(new AuthPacket(app.getPreferences().getLogin(), app.getPreferences().getPassword(),
                            filters())));
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    String line;
                    // Blocks until a line arrives. null means the server closed the stream, which
                    // leads to a reconnect just as an IOException does.
                    while ((line = in.readLine()) != null)
                        handle(this, line);
                } catch (IOException e) {
                    Log.w(TAG, e.toString());
                }
                // Cleared so that writes during the pause between attempts are dropped instead of
                // going to the dead socket.
                out = null;
                // A close or refuse ends the thread here without the error event or sound. Closing
                // the socket from another thread surfaces above as an IOException.
                if (closed)
                    return;
                app.getEventBus().post(new SocketEvents.ExceptionEvent());
                SoundManager sounds = app.getSoundManager();
                // Posted to the main thread. The loop then sleeps RECONNECT_DELAY, 2 s, before the
                // next attempt.
                main.post(connected ? sounds::playReconnectingSound : sounds::playFailedConnectSound);
                try {
                    Thread.sleep(RECONNECT_DELAY);
                } catch (InterruptedException e) {
                    // An interrupt ends the thread without reconnecting.
                    return;
                }
            }
        }

        void write(String line) {
            // Reads out once, so a concurrent reset to null between the check and the write cannot
            // cause a NullPointerException.
            PrintWriter target = out;
            if (target != null)
                target.println(line);
        }

        void close() {
            // Set before the socket is closed, so the read loop that fails on the closed socket
            // sees the flag and returns.
            closed = true;
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException ignored) {
            }
        }

        void refuse(final String message) {
            // Clears Client's field only if it still points to this connection, so a connection
            // started since then is not dropped.
            synchronized (Client.this) {
                if (connection == this)
                    connection = null;
            }
            close();
            // With the sticky state removed, screens that register later receive no connection
            // state.
            app.getEventBus().removeStickyEvent(SocketEvents.ConnectionStateEvent.class);
            final Activity activity = app.getActivityLifecycleObserver().getFrontActivity();
            // With no activity in front, the refusal message is not shown.
            if (activity != null)
                activity.runOnUiThread(() -> {
                    // nothing connects any more: the connecting banner goes
                    if (activity instanceof BaseActivity)
                        ((BaseActivity) activity).showConnecting(false);
                    new AlertDialog.Builder(activity).setMessage(message)
                            .setPositiveButton(android.R.string.ok, null).show();
                });
        }
    }
}
