/*
 * Finishes driver registration. It posts the chosen company, rate and group ids to the employment
 * complete endpoint, passes the registration uuid to the client, and parses the reply as
 * NewCallSignResponse.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.NewCallSignResponse;

import java.util.Locale;

import org.json.JSONObject;

public class RegistrationCompleteRequest extends HttpPostRequest<NewCallSignResponse> {

    private String uuid;
    private int companyId;
    private int driverRateId;
    private int driverGroupId;

    public RegistrationCompleteRequest(App app, String uuid, int companyId, int driverRateId, int driverGroupId) {
        super(app);

        this.uuid = uuid;
        this.companyId = companyId;
        this.driverRateId = driverRateId;
        this.driverGroupId = driverGroupId;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/complete/",
                app.getPreferences().getWebServer());
    }

    @Override
    public NewCallSignResponse request() throws Exception {

        JSONObject data = new JSONObject();
        data.put("company_id", companyId);
        // driverRateId and driverGroupId are sent under the shorter keys rate_id and group_id.
        data.put("rate_id", driverRateId);
        data.put("group_id", driverGroupId);

        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, NewCallSignResponse.class);
    }
}
