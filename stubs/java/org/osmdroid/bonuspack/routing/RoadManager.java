package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for OSMBonusPack's RoadManager: builds a road through waypoints.
 */
public abstract class RoadManager {

    public abstract Road getRoad(ArrayList<GeoPoint> waypoints);
}
