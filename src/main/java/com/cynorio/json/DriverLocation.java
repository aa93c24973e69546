package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

import org.osmdroid.util.GeoPoint;

/**
 * A driver on the map. The location is not in the JSON; DriversLocationsRequest sets it from the
 * encoded polyline.
 */
public class DriverLocation {

    @SerializedName("call_sign")
    public String callSign;

    @SerializedName("free")
    public boolean free;

    public transient GeoPoint location;
}
