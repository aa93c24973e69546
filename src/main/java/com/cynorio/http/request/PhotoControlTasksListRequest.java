/*
 * Fetches the list of photo-control tasks from the settings endpoint, passing the driver uuid to
 * the client along with the URL, and deserializes the JSON array with Gson.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.PhotoControlTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class PhotoControlTasksListRequest extends HttpRequest<ArrayList<PhotoControlTask>> {

    private String driverUuid;

    public PhotoControlTasksListRequest(App app, String driverUuid) {
        super(app);
        this.driverUuid = driverUuid;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/photocontrol/settings/",
                app.getPreferences().getWebServer());
    }

    @Override
    public ArrayList<PhotoControlTask> request() throws Exception {
        String jsonResponse = client.get(getUrl(), driverUuid);
        // A null response returns null rather than an empty list, so callers must check for it.
        if (jsonResponse == null) {
            return null;
        }

        // The TypeToken keeps the element type, so Gson builds PhotoControlTask objects instead of
        // generic maps.
        Type typeOfT = new TypeToken<ArrayList<PhotoControlTask>>() {}.getType();

        return new Gson().fromJson(jsonResponse, typeOfT);
    }

}
