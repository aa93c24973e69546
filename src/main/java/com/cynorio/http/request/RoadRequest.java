package com.cynorio.http.request;

import android.location.Location;

import com.cynorio.App;

import java.util.ArrayList;

import org.osmdroid.bonuspack.routing.GoogleRoadManager;
import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.routing.RoadManager;
import org.osmdroid.util.GeoPoint;

/**
 * Asks a RoadManager for a road between two Android locations. The manager is a GoogleRoadManager
 * unless setRoadManager replaces it. request() rebuilds a two-point waypoint list and returns null
 * when either location is missing or fails the coordinate check. equals and hashCode add the two
 * locations to the base class's identity.
 */
public class RoadRequest extends HttpRequest<Road> {

    private final Location startLocation;
    private final Location endLocation;

    /**
     * Filled anew by each request() call.
     */
    private ArrayList<GeoPoint> geoPoints = new ArrayList<>();

    private RoadManager roadManager = new GoogleRoadManager();

    public RoadRequest(App app, Location startLocation, Location endLocation) {
        super(app);
        this.startLocation = startLocation;
        this.endLocation = endLocation;
    }

    /**
     * The manager in place when request() runs is the one used, so set it before calling
     * request().
     */
    public void setRoadManager(RoadManager roadManager) {
        this.roadManager = roadManager;
    }

    @Override
    public Road request() throws Exception {
        geoPoints.clear();
        // Both coordinates of both points must be strictly positive. A latitude or longitude of 0
        // or below leaves the list empty.
        if (startLocation != null && endLocation != null
                && startLocation.getLatitude() > 0 && startLocation.getLongitude() > 0
                && endLocation.getLatitude() > 0 && endLocation.getLongitude() > 0) {
            geoPoints.add(new GeoPoint(startLocation.getLatitude(), startLocation.getLongitude()));
            geoPoints.add(new GeoPoint(endLocation.getLatitude(), endLocation.getLongitude()));
        }
        // An empty list means the check failed, so no routing call is made.
        if (geoPoints.isEmpty()) {
            return null;
        }

        // The list holds exactly the start point and then the end point.
        return roadManager.getRoad(geoPoints);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RoadRequest that = (RoadRequest) o;

        if (startLocation != null ? !startLocation.equals(that.startLocation) : that.startLocation != null)
            return false;
        return endLocation != null ? endLocation.equals(that.endLocation) : that.endLocation == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Uses the usual 31-multiplier combine, with a null location counting as 0. This matches
        // equals, which treats two nulls as equal.
        result = 31 * result + (startLocation != null ? startLocation.hashCode() : 0);
        result = 31 * result + (endLocation != null ? endLocation.hashCode() : 0);
        return result;
    }
}
