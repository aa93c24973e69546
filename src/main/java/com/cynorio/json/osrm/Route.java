package com.cynorio.json.osrm;

import com.google.gson.annotations.SerializedName;

/**
 * One OSRM route: duration in seconds, distance in metres, geometry as an encoded polyline.
 */
public class Route {

    @SerializedName("duration")
    public double duration;

    @SerializedName("distance")
    public double distance;

    @SerializedName("geometry")
    public String geometry;

    public double getDuration() {
        return duration;
    }

    public double getDistance() {
        return distance;
    }

    public String getGeometry() {
        return geometry;
    }
}
