package com.cynorio.ui.fragment.map;

import org.osmdroid.util.GeoPoint;

/**
 * A position on the map.
 */
public class Point extends GeoPoint {

    public Point(double latitude, double longitude) {
        super(latitude, longitude);
    }
}
