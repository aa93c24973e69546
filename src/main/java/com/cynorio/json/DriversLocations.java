package com.cynorio.json;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * All drivers with their positions as one encoded polyline, the i-th point for the i-th driver.
 */
public class DriversLocations {

    @SerializedName("encoded_locations")
    public String encodedLocations;

    @SerializedName("drivers")
    public List<DriverLocation> drivers;
}
