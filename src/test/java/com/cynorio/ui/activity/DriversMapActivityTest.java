package com.cynorio.ui.activity;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.TestSupport;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.preferences.Preferences;
import com.cynorio.stub.Drivers;
import com.cynorio.ui.fragment.DriversMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The drivers map against the web stand-in's drivers. */
@RunWith(RobolectricTestRunner.class)
public class DriversMapActivityTest {
    private App app;
    /**
     * Kept so a test can pause and stop the same activity it opened.
     */
    private ActivityController<DriversMapActivity> controller;
    private DriversMapFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.standIns();
    }

    private void open(boolean show, boolean hideInfo) {
        // Both flags are committed before the activity is built, so the fragment sees them when it
        // is created.
        app.getPreferences().getSharedPreferences().edit().putBoolean(Preferences.KEY_SHOW_DRIVERS_ON_MAP, show)
                .putBoolean(Preferences.KEY_HIDE_DRIVER_INFO_ON_MAP, hideInfo).commit();
        controller = Robolectric.buildActivity(DriversMapActivity.class).setup();
        // The fragment is looked up in android.R.id.content, the container it sits in.
        fragment = (DriversMapFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Reads a private field of the fragment by reflection; a renamed field makes getDeclaredField
     * throw NoSuchFieldException.
     */
    private Object field(String name) throws Exception {
        Field field = DriversMapFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(fragment);
    }

    @Test
    public void showsDriversAsFreeOrBusyPinsWithCallSignsOrAllGreenWithoutWhenInfoIsHidden() throws Exception {
        // Only drivers with a latitude are expected on the map, so the expected list skips the
        // rest.
        List<JsonObject> drivers = new ArrayList<>();
        for (JsonElement driver : Drivers.all())
            if (driver.getAsJsonObject().has("lat"))
                drivers.add(driver.getAsJsonObject());
        for (boolean withInfo : new boolean[]{true, false}) {
            open(true, !withInfo);
            List<Overlay> overlays = fragment.getMap().getOverlays();
            TestSupport.await(() -> overlays.size() == drivers.size());
            for (int i = 0; i < drivers.size(); i++) {
                JsonObject driver = drivers.get(i);
                Marker marker = (Marker) overlays.get(i);
                assertEquals(driver.get("lat").getAsDouble(), marker.getPosition().getLatitude(), 1e-5);
                assertEquals(driver.get("lng").getAsDouble(), marker.getPosition().getLongitude(), 1e-5);
                // With info hidden every pin is green; with info shown, state 1 is green and any
                // other state red.
                boolean green = !withInfo || driver.get("state").getAsInt() == 1;
                assertEquals(green ? R.drawable.ic_map_pin_green : R.drawable.ic_map_pin_red,
                        shadowOf(marker.getIcon()).getCreatedFromResId());
                // The title carries the call sign only when info is shown, and is null otherwise.
                assertEquals(withInfo ? driver.get("call_sign").getAsString() : null, marker.getTitle());
            }
        }
    }

    @Test
    public void offMakesNoRequest() throws Exception {
        open(false, false);
        // The pause gives any poll time to start before both fields are checked.
        Thread.sleep(300);
        assertNull(field("mTimer"));
        assertNull(field("request"));
        assertTrue(fragment.getMap().getOverlays().isEmpty());
    }

    @Test
    public void stoppingStopsPolling() throws Exception {
        open(true, false);
        TestSupport.await(() -> !fragment.getMap().getOverlays().isEmpty());
        controller.pause().stop();
        try {
            ((Timer) field("mTimer")).schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the timer still runs");
        } catch (IllegalStateException cancelled) {
            // Stopping also took the listener off the last request, so a late answer reaches
            // nothing.
            assertNull(((HttpRequest<?>) field("request")).getOnResponseListener());
        }
    }
}
