/*
 * Extends the base map to plot other drivers as pins, polling their locations while the fragment
 * is started and the show-drivers preference is on. A Timer calls requestDrivers, which replaces
 * the previous request so only the newest one reports back. Each response clears the map's overlay
 * items and adds one pin per driver. onStop cancels the timer and detaches the listener; onStart
 * builds a new Timer, since a cancelled one cannot be scheduled again.
 */
package com.cynorio.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynorio.R;
import com.cynorio.http.request.DriversLocationsRequest;
import com.cynorio.http.request.HttpRequest;
import com.cynorio.json.DriverLocation;
import com.cynorio.ui.fragment.map.Item;
import com.cynorio.ui.fragment.map.Point;
import com.cynorio.utils.TimeUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DriversMapFragment extends MapFragment implements HttpRequest.OnResponseListener<List<DriverLocation>> {
    /**
     * Ten seconds between polls; the first poll runs at once because the initial delay is 0.
     */
    private static final long UPDATE_INTERVAL = TimeUtils.secondsToMilliseconds(10);
    private DriversLocationsRequest request;
    private Drawable mMapPinGreen;
    private Drawable mMapPinRed;
    /**
     * Created anew on every start; cancel in onStop ends its thread.
     */
    private Timer mTimer;

    @Override
    public void onStart() {
        super.onStart();
        if (app.getPreferences().isShowDriversOnMap()) {
            startReceiveDrivers();
        }
    }

    private void startReceiveDrivers() {
        mTimer = new Timer();
        // The task runs on the Timer's own background thread, not the main thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestDrivers();
            }
        }, 0, UPDATE_INTERVAL);
    }

    private void requestDrivers() {
        // Detaching the older request keeps a slow earlier reply from redrawing the pins after a
        // newer request was sent.
        if (request != null) {
            request.setOnResponseListener(null);
        }
        request = new DriversLocationsRequest(app);
        request.setOnResponseListener(this);
        request.execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopReceiveDrivers();
        if (request != null) {
            request.setOnResponseListener(null);
        }
    }

    private void stopReceiveDrivers() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The pins are loaded before the base class builds the map, so showDriver can use them.
        mMapPinGreen = getResources().getDrawable(R.drawable.ic_map_pin_green);
        mMapPinRed = getResources().getDrawable(R.drawable.ic_map_pin_red);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Centres the map on the last location known to the app's location manager.
        getMap().scrollToLocation(app.getLocationManager().getLastLocation());
    }

    @Override
    public void onResponse(List<DriverLocation> response) {
        // Clearing first makes the map show only the drivers in the latest list, so drivers absent
        // from it disappear.
        getMap().clearOverlayItems();
        for (DriverLocation location : response) {
            showDriver(location);
        }
    }

    @Override
    public void onException(Exception e) {
    }

    private void showDriver(DriverLocation location) {
        try {
            // With the hide-info preference every driver gets a green pin and no call sign, so
            // free and busy drivers look alike; otherwise free drivers are green and the rest red.
            if (app.getPreferences().isHideDriverInfoOnMap()) {
                getMap().addOverlayItem(new Item(null,
                        new Point(location.location.getLatitude(), location.location.getLongitude()),
                        mMapPinGreen));
            } else {
                getMap().addOverlayItem(new Item(location.callSign,
                        new Point(location.location.getLatitude(), location.location.getLongitude()),
                        location.free ? mMapPinGreen : mMapPinRed));
            }
        } catch (Exception e) {
            getMap().addOverlayItem(new Item(location.callSign,
                    new Point(location.location.getLatitude(), location.location.getLongitude()),
                    location.free ? mMapPinGreen : mMapPinRed));
        }
    }
}
