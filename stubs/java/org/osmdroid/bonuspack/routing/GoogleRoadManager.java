package org.osmdroid.bonuspack.routing;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;

/**
 * Stand-in for OSMBonusPack's GoogleRoadManager (Google's routing service): a road straight through the
 * waypoints, its length by great-circle distance and its duration at 40 km/h.
 */
public class GoogleRoadManager extends RoadManager {

    private static final double SPEED_KMH = 40;

    @Override
    public Road getRoad(ArrayList<GeoPoint> waypoints) {
        Road road = new Road();
        road.mRouteHigh.addAll(waypoints);
        for (int i = 1; i < waypoints.size(); i++) {
            road.mLength += waypoints.get(i - 1).distanceToAsDouble(waypoints.get(i)) / 1000;
        }
        road.mDuration = road.mLength / SPEED_KMH * 3600;
        return road;
    }
}
