package com.cynorio.socket;

import android.app.Activity;

import com.activeandroid.query.Select;
import com.cynorio.App;
import com.cynorio.db.Driver;
import com.cynorio.db.DriverParking;
import com.cynorio.db.Order;
import com.cynorio.db.OrderTab;
import com.cynorio.db.Parking;
import com.cynorio.db.Tariff;
import com.cynorio.db.TariffCarExtra;
import com.cynorio.db.WebApp;
import com.cynorio.notification.SoundManager;
import com.cynorio.preferences.Preferences;
import com.cynorio.socket.packet.*;
import com.cynorio.stub.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.cynorio.TestSupport.await;
import static com.cynorio.TestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The socket client as the app uses it, against the dispatch stand-in (state per driver: 102 is changed here only). */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    private App app;
    private Preferences prefs;
    /**
     * A copy-on-write list, since events may be added by a posting thread while the test thread
     * counts them.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Started before the client is pointed below at its host and dispatch port.
        StandIns.start();
        app = (App) RuntimeEnvironment.getApplication();
        prefs = app.getPreferences();
        prefs.setPrimaryServerAddress(StandIns.HOST);
        prefs.setPrimaryServerPort(StandIns.DISPATCH_PORT);
        // Registration is what routes AuthEvent and ExceptionEvent to the two onEvent methods.
        app.getEventBus().register(this);
    }

    @After
    public void tearDown() {
        // Closed after each test, so the next test's sign-in opens a fresh connection.
        app.getClient().close();
    }

    public void onEvent(SocketEvents.AuthEvent event) {
        events.add(event);
    }

    public void onEvent(SocketEvents.ExceptionEvent event) {
        events.add(event);
    }

    /**
     * Counts the recorded events of the given class; await conditions read it.
     */
    private long count(Class<?> type) {
        return events.stream().filter(type::isInstance).count();
    }

    /**
     * Stores the credentials first because connect signs in with whatever the preferences hold; it
     * returns without waiting.
     */
    private void signIn(String login, String password) throws Exception {
        prefs.setLogin(login);
        prefs.setPassword(password);
        app.getClient().connect();
    }

    /**
     * Blocks until the first AuthEvent, so a test never sends packets before the server has
     * accepted the sign-in.
     */
    private void signedIn(String login, String password) throws Exception {
        signIn(login, password);
        await(() -> count(SocketEvents.AuthEvent.class) == 1);
    }

    /**
     * Looks an order up by the server's OrderId and gives null once the row is gone, which the
     * done-order step relies on.
     */
    private static Order order(int orderId) {
        return new Select().from(Order.class).where("OrderId = ?", orderId).executeSingle();
    }

    @Test
    public void signInFillsPreferencesAndTablesAndPostsAuthEvent() throws Exception {
        signedIn("101", "1234");

        // After a sign-in the sticky connection state is 4, while a refused sign-in leaves none at
        // all.
        assertEquals(4, app.getEventBus().getStickyEvent(SocketEvents.ConnectionStateEvent.class).state);
        assertEquals("USD", prefs.getCurrency());
        assertEquals(1, prefs.getDriverId());
        assertTrue(prefs.isAllowTakeBreak() && prefs.isShowParkings() && prefs.isDriverStore() && prefs.getRoundPriceUp());
        assertEquals(0.5f, prefs.getRoundPrice(), 0);
        assertEquals(300, prefs.getDoneStateDistance());
        assertEquals(1003, prefs.getCurrentOrderId());
        assertEquals(1767225600000L, prefs.getUnbanDate().getTime());
        // The session stays closed until an OpenSessionPacket is sent.
        assertFalse(prefs.isSessionOpened());

        // The same reply also fills the tabs, web apps, parkings, drivers and orders tables.
        assertEquals(2, new Select().from(OrderTab.class).execute().size());
        assertEquals("Help", WebApp.getByTypeQuery(WebApp.Type.MAIN_MENU).<WebApp>executeSingle().name);
        assertEquals(2, Parking.getAll().size());
        assertEquals(1, Driver.getParkingsQuery(101).execute().size());
        assertTrue(new Select().from(Driver.class).where("CallSign = ?", 103).<Driver>executeSingle().ready);
        List<Order> broadcast = Order.getBroadcastOrdersQuery().execute();
        assertEquals(2, broadcast.size());
        // The two broadcast orders belong to different tabs.
        assertNotEquals(broadcast.get(0).type.orderTab.tabId, broadcast.get(1).type.orderTab.tabId);
        // The reserved order 1002 comes first in this query, and the current order, which is
        // PERFORMING, comes second.
        List<Order> own = Order.getReservedAndCurrentOrdersQuery().execute();
        assertEquals(1002, own.get(0).orderId);
        Order current = own.get(1);
        assertEquals(Order.Status.PERFORMING, current.status);
        assertEquals("Central Station", current.destinations().get(0).address);
        assertEquals("[Cash, Card]", own.get(0).paymentTypes.toString());
        Tariff tariff = new Select().from(Tariff.class).executeSingle();
        // Exactly one tariff car extra applies to order 1002, found by the tariff's row id and the
        // order's row id.
        assertEquals(1, TariffCarExtra.getTariffExtras(tariff.getId(), own.get(0).getId()).size());
    }

    @Test
    public void refusedSignInIsShownAndPostsNoAuthEvent() throws Exception {
        // A resumed activity is reported to the lifecycle observer, so there is a screen for the
        // refusal dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.getActivityLifecycleObserver().onActivityResumed(activity);
        signIn("101", "bad");

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Wrong call sign or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Gives a late AuthEvent time to arrive before checking that none did.
        Thread.sleep(300);
        assertEquals(0, events.size());
        assertNull(app.getEventBus().getStickyEvent(SocketEvents.ConnectionStateEvent.class));
    }

    @Test
    public void eachPacketChangesTheStateTheAppReads() throws Exception {
        signedIn("102", "5678");
        Client client = app.getClient();

        client.send(new OpenSessionPacket());
        // Opening the session is confirmed by its flag, four broadcast orders and the arrival of
        // order 1006.
        await(() -> prefs.isSessionOpened() && Order.getBroadcastOrdersQuery().execute().size() == 4 && order(1006) != null);
        client.send(new BreakPacket(true));
        await(prefs::isTakeBreak);
        client.send(new BreakPacket(false));
        await(() -> !prefs.isTakeBreak());
        client.send(new SosPacket(true));
        await(prefs::isInDanger);

        // Leaving empties driver 102's parking rows, and joining parking 2 gives exactly one row,
        // for that parking.
        client.send(new LeaveParkingPacket());
        await(() -> Driver.getParkingsQuery(102).execute().isEmpty());
        client.send(new JoinParkingPacket(2));
        await(() -> Driver.getParkingsQuery(102).execute().size() == 1);
        assertEquals(2, Driver.getParkingsQuery(102).<DriverParking>executeSingle().parkingId);

        // The details of order 1002 fill in its destination list, which the client-info update
        // below must keep.
        client.send(new OrderDetailsPacket(1002));
        await(() -> order(1002).destinations().size() == 1);
        client.send(new EditOrderExtrasPacket(1002, new ArrayList<>(Arrays.asList(2)), new ArrayList<>(Arrays.asList(1))));
        await(() -> order(1002).carExtras.get(0).extraId == 2);
        assertEquals("Air conditioning, Help with luggage", order(1002).getExtras().toString());
        client.send(new AddClientInfoPacket(1002, "+15550001", "Ann"));
        await(() -> order(1002).note.endsWith("Client: Ann +15550001"));
        assertEquals(1, order(1002).destinations().size());

        // Finishing the current order 1003 sets the current id to -1 and deletes its row.
        client.send(new OrderDonePacket(1003, 9));
        await(() -> prefs.getCurrentOrderId() == -1 && order(1003) == null);
        // An illegitimate order creates a new current order with an id above 2000, stored with
        // kind CURRENT.
        client.send(new IllegitimateOrderPacket());
        await(() -> prefs.getCurrentOrderId() > 2000);
        assertEquals(Order.Kind.CURRENT, order((int) prefs.getCurrentOrderId()).kind);

        // No reply is awaited for the message; closing the session is confirmed by its flag.
        client.send(new MessagePacket("Running late"));
        client.send(new CloseSessionPacket());
        await(() -> !prefs.isSessionOpened());
    }

    @Test
    public void droppedConnectionPostsExceptionEventAndReconnects() throws Exception {
        // Robolectric's media player plays what it is told of; the reconnecting sound is an asset
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Queued paths (1 s each): one that can't be played is passed over, and each plays its own number of times.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each created player's shadow is kept, so the state of the last one can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Preparing /bad.ogg throws, which gives the queue a failing entry to pass over.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/bad.ogg"), new IOException());
        SoundManager sounds = app.getSoundManager();
        sounds.addToPlayAsyncQueue("/bad.ogg", 1, 0);
        sounds.addToPlayAsyncQueue("/a.ogg", 3, 0);
        // 3.5 s covers the three one-second plays of /a.ogg that follow the failed entry.
        idle(3500);
        sounds.addToPlayAsyncQueue("/b.ogg", 2, 0);
        // 1.5 s into the two plays of /b.ogg, its player must still be STARTED.
        idle(1500);
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(players.size() - 1).getState());
        signedIn("101", "1234");
        // a second sign-in of the same driver makes the stand-in drop the first connection
        try (Socket other = new Socket(StandIns.HOST, StandIns.DISPATCH_PORT)) {
            OutputStream out = other.getOutputStream();
            // A sign-in line written by hand on a second socket for the same driver.
            out.write("{\"type\":\"auth\",\"data\":{\"login\":\"101\",\"password\":\"1234\"}}\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Awaited while the second socket is still open: one ExceptionEvent for the dropped
            // connection, and a second AuthEvent from the client signing in again by itself.
            await(() -> count(SocketEvents.ExceptionEvent.class) == 1 && count(SocketEvents.AuthEvent.class) == 2);
        }
    }

    @Test
    public void driversStatesManagerMarksDriversReadyFromTheWebStates() throws Exception {
        prefs.setWebServer(StandIns.HOST + ":" + StandIns.WEB_PORT);
        signedIn("101", "1234");
        Callable<Boolean> ready = () -> new Select().from(Driver.class).where("CallSign = ?", 101).<Driver>executeSingle().ready;
        // Driver 101 is not ready before the manager's first fetch.
        assertFalse(ready.call());
        // the manager's first fetch runs 10 s after AuthEvent; the web stand-in gives driver 101 state 1 (ready)
        long deadline = System.currentTimeMillis() + 15000;
        while (!ready.call() && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertTrue(ready.call());
    }
}
