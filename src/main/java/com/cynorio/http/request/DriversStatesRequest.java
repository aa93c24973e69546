/*
 * Fetches the state of every driver and turns the compact JSON into DriverState objects;
 * DriversStatesManager runs it on its periodic poll.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.DriverState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriversStatesRequest extends HttpRequest<List<DriverState>> {

    public DriversStatesRequest(App app) {
        super(app);
    }

    @Override
    public String getUrl() {
        return String.format("https://%s/api/v1/drivers/state/", app.getPreferences().getWebServer());
    }

    @Override
    public List<DriverState> request() throws Exception {
        String url = getUrl();
        String json = client.get(url);
        if (json == null)
            return null;

        List<DriverState> statesList = new ArrayList<>();

        // The expected shape is {"states":[[callSign,state],...]}, so [[12,1],[40,0]] yields call
        // sign 12 in state 1 and call sign 40 in state 0. A missing "states" key or a non-integer
        // entry throws JSONException, and an empty array returns an empty list.
        JSONObject jObject = new JSONObject(json);
            JSONArray states = jObject.getJSONArray("states");
            for (int i = 0; i < states.length(); i++) {
                JSONArray state = states.getJSONArray(i);
                DriverState driverState = new DriverState();
                driverState.callSign = state.getInt(0);
                driverState.state = state.getInt(1);
                statesList.add(driverState);
            }
        return statesList;
    }
}
