package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for OSMBonusPack's Road: a route's duration (seconds), length (km) and points.
 */
public class Road {

    public double mDuration;
    public double mLength;
    public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();
}
