package com.cynorio.utils;

import android.location.Location;

import com.cynorio.db.Address;

/**
 * Distances in metres; 0 means unknown.
 */
public class DistanceUtils {

    /** Metres from the location to the address, 0 when either has no position. */
    public static double getDistance(Location location, Address address) {
        if (location == null || (address.lat == 0 && address.lng == 0)) {
            return 0;
        }
        float[] results = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(), address.lat, address.lng, results);
        return results[0];
    }

    public static double mToKm(double metres) {
        return metres / 1000;
    }
}
