/*
 * Gson-filled latitude and longitude pair, read from the JSON keys lat and lng.
 */
package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

/**
 * A position in degrees.
 */
public class LatLng {

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;
}
