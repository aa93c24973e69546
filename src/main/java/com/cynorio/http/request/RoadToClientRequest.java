/*
 * Fetches a driving route from a location to an order's coordinates from an OSRM routing service
 * whose base URL comes from a string resource. getUrl builds the route query or an empty string.
 * request() turns the first returned route into an osmdroid Road. equals and hashCode make
 * requests for the same location and order compare equal, and getCacheTime reports CACHE_TIME.
 */
package com.cynorio.http.request;

import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.db.Order;
import com.cynorio.json.osrm.OsrmRoad;
import com.cynorio.json.osrm.Route;

import java.util.Locale;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.utils.PolylineEncoder;

public class RoadToClientRequest extends HttpRequest<Road> {

    /**
     * 2 * 60 * 1000 = 120000, the same value RatingRequest returns.
     */
    private static final int CACHE_TIME = 2 * 60 * 1000;

    private final Location location;
    private final Order order;

    public RoadToClientRequest(App app, Location location, Order order) {
        super(app);
        this.location = location;
        this.order = order;
    }

    @Override
    public Road request() throws Exception {
        String url = getUrl();
        // getUrl returns "" when the location or the order's coordinates are unusable, so
        // request() yields null without a network call.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String response = client.get(url);
        if (response == null) {
            return null;
        }
        Gson gson = new GsonBuilder().create();
        OsrmRoad osrmRoad = gson.fromJson(response, OsrmRoad.class);
        Road road = new Road();
        // No routes means no road; this check comes before get(0).
        if (osrmRoad.getRoutes().isEmpty()) {
            return null;
        }
        // Only the first route is used, and any alternatives are ignored.
        Route route = osrmRoad.getRoutes().get(0);
        road.mDuration = route.getDuration();
        // OSRM reports distance in metres, so 2500 becomes 2.5 and mLength holds kilometres.
        road.mLength = route.getDistance() / 1000.0;
        // The geometry is decoded with the same arguments OrderPathRequest uses for its path, so
        // the two point lists can be joined.
        road.mRouteHigh = PolylineEncoder.decode(route.getGeometry(), 10, false);
        return road;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RoadToClientRequest that = (RoadToClientRequest) o;

        if (location != null ? !location.equals(that.location) : that.location != null)
            return false;
        return order != null ? order.equals(that.order) : that.order == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (order != null ? order.hashCode() : 0);
        return result;
    }

    @Override
    public String getUrl() {
        // The order's latitude and longitude must be strictly positive; the driver's location gets
        // no such check.
        if (location != null && order != null &&
                order.lat > 0 && order.lng > 0) {
            // OSRM takes longitude before latitude for each point, so the arguments go lng, lat.
            // Locale.US keeps a decimal point in %f, because a comma in a comma-decimal locale
            // would break the coordinate list.
            return String.format(Locale.US,
                    app.getString(R.string.osrm_internal_url) + "route/v1/driving/%f,%f;%f,%f",
                    location.getLongitude(), location.getLatitude(), order.lng, order.lat);
        }
        return "";
    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }

}
