package com.cynorio.json.osrm;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the OSRM v5 route service.
 */
public class OsrmRoad {

    @SerializedName("routes")
    public List<Route> routes;

    public List<Route> getRoutes() {
        return routes;
    }
}
