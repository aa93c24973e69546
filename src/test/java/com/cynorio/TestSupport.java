package com.cynorio;

import android.os.Looper;

import com.cynorio.json.Company;
import com.cynorio.preferences.Preferences;
import com.cynorio.socket.SocketEvents;
import com.cynorio.stub.StandIns;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the stand-ins, the app pointed at them, and waiting for background work. */
public final class TestSupport {

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the stand-ins and stores what the app config of the stand-ins' company would store. */
    public static App standIns() throws Exception {
        StandIns.start();
        App app = (App) RuntimeEnvironment.getApplication();
        Preferences preferences = app.getPreferences();
        Company company = new Company();
        company.id = 1;
        company.name = "Cynorio Taxi";
        preferences.setCompany(company);
        preferences.setWebServer(StandIns.HOST + ":" + StandIns.WEB_PORT);
        preferences.setPrimaryServerAddress(StandIns.HOST);
        preferences.setPrimaryServerPort(StandIns.DISPATCH_PORT);
        return app;
    }

    /** Signs the driver in on the dispatch stand-in, as the sign-in button does, and waits until he is in. */
    public static App signedIn(String login, String password) throws Exception {
        final App app = standIns();
        app.getPreferences().setLogin(login);
        app.getPreferences().setPassword(password);
        app.getClient().connect();
        await(() -> {
            SocketEvents.ConnectionStateEvent state = app.getEventBus().getStickyEvent(SocketEvents.ConnectionStateEvent.class);
            return state != null && state.state == 4;
        });
        return app;
    }
}
