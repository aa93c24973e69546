package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.db.Order;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.osmdroid.bonuspack.routing.Road;
import org.osmdroid.bonuspack.utils.PolylineEncoder;
import org.osmdroid.util.GeoPoint;

/**
 * Builds the points of an order's path. It fetches the order's encoded polyline from the web
 * server and decodes it into points. While the order is PERFORMING, it also gets a route from the
 * last known location to the order through RoadToClientRequest and the app's request manager, and
 * puts that route in front of the path.
 */
public class OrderPathRequest extends HttpRequest<List<GeoPoint>> {

    private final Order order;

    public OrderPathRequest(App app, Order order) {
        super(app);
        this.order = order;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.US, "https://%s/api/v1/orders/%d/path/?format=polyline",
                app.getPreferences().getWebServer(), order.orderId);
    }

    @Override
    public List<GeoPoint> request() throws Exception {
        List<GeoPoint> geoPoints = new ArrayList<>();
        String url = getUrl();
        try {
            String response = client.get(url);
            if (response != null) {
                geoPoints.addAll(PolylineEncoder.decode(response, 10, false));
            }
        } catch (Exception e) {
            // A failed path fetch is swallowed only while PERFORMING, so the route to the client
            // can still be added below; otherwise the caller gets the failure.
            if (order.status != Order.Status.PERFORMING) {
                throw e;
            }
            e.printStackTrace();
        }
        // For any other status the result is only the server path, which is empty when the
        // response was null.
        if (order.status != Order.Status.PERFORMING) {
            return geoPoints;
        }
        // If the last location is null, RoadToClientRequest builds an empty URL and its request()
        // returns null, so nothing is prepended.
        RoadToClientRequest request = new RoadToClientRequest(app,
                app.getLocationManager().getLastLocation(), order);
        Road road = app.getRequestManager().request(request);
        if (road != null) {
            // Inserting at index 0 makes the combined list start with the leg from the driver's
            // location, followed by the order's own path.
            geoPoints.addAll(0, road.mRouteHigh);
        }
        return geoPoints;
    }

}
