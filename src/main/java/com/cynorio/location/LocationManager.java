package com.cynorio.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the platform location service: the last known fix, and listeners told when GPS is switched off.
 * Without the location permission no fix is known and nobody is told.
 */
public class LocationManager implements LocationListener {

    public interface GpsDisableListener {
        void onGpsDisabled();
    }

    private static final long GPS_MIN_TIME = 10000;
    private static final float GPS_MIN_DISTANCE = 10;

    private final android.location.LocationManager manager;
    private final List<GpsDisableListener> gpsDisableListeners = new ArrayList<>();

    public LocationManager(Context context) {
        manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known fix of the enabled providers, or null. */
    public Location getLastLocation() {
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    /** GPS updates run while someone listens; a disabled GPS is reported at once on registration. */
    public void addGpsDisableListener(GpsDisableListener listener) {
        if (gpsDisableListeners.isEmpty()) {
            try {
                manager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, GPS_MIN_TIME, GPS_MIN_DISTANCE, this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        gpsDisableListeners.add(listener);
    }

    public void removeGpsDisableListener(GpsDisableListener listener) {
        gpsDisableListeners.remove(listener);
        if (gpsDisableListeners.isEmpty()) {
            manager.removeUpdates(this);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
            for (GpsDisableListener listener : new ArrayList<>(gpsDisableListeners)) {
                listener.onGpsDisabled();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
