/*
 * Fetches the position of one driver, chosen by call sign, from the web server.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.LatLng;

public class DriverLocationRequest extends HttpRequest<LatLng> {
    private String callSign;

    public DriverLocationRequest(App app, String callSign) {
        super(app);
        this.callSign = callSign;
    }

    @Override
    public String getUrl() {
        return String.format("https://%s/api/v1/drivers/%s/location/", app.getPreferences().getWebServer(), callSign);
    }

    @Override
    public LatLng request() throws Exception {
        String url = getUrl();
        String json = client.get(url);
        if (json == null)
            return null;

        Gson gson = new Gson();
        LatLng location = gson.fromJson(json, LatLng.class);
        return location;
    }
}
