/*
 * Fetches the positions of all drivers in one call. The server sends the driver records and,
 * separately, one polyline-encoded string holding all their coordinates. request() decodes that
 * string with osmdroid's PolylineEncoder and attaches the points to the drivers.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.DriverLocation;
import com.cynorio.json.DriversLocations;

import java.util.List;

import org.osmdroid.bonuspack.utils.PolylineEncoder;
import org.osmdroid.util.GeoPoint;

public class DriversLocationsRequest extends HttpRequest<List<DriverLocation>> {

    public DriversLocationsRequest(App app) {
        super(app);
    }

    @Override
    public String getUrl() {
        return String.format("https://%s/api/v1/drivers/location/", app.getPreferences().getWebServer());
    }

    @Override
    public List<DriverLocation> request() throws Exception {
        String url = getUrl();
        String json = client.get(url);
        if (json == null)
            return null;

        Gson gson = new Gson();
        DriversLocations locations = gson.fromJson(json, DriversLocations.class);

        List<GeoPoint> coords = PolylineEncoder.decode(locations.encodedLocations, 10, false);

        // Points pair with drivers by index: the first decoded point goes to the first driver, and
        // so on. The decoded list must therefore hold at least as many points as there are
        // drivers.
        for (int i = 0; i < locations.drivers.size(); i++)
            locations.drivers.get(i).location = coords.get(i);

        return locations.drivers;
    }
}
