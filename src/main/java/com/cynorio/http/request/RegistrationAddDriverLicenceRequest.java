/*
 * Sends the driver's licence as the driver_licence key to the employment data endpoint, with the
 * registration uuid passed to the client, and parses the reply as RegistrationUuid.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.RegistrationUuid;

import java.util.Locale;

import org.json.JSONObject;

public class RegistrationAddDriverLicenceRequest extends HttpPostRequest<RegistrationUuid> {

    String uuid;
    String driverLicence;

    /**
     * The uuid comes before the licence here, while the full-name request takes its value before
     * the uuid.
     */
    public RegistrationAddDriverLicenceRequest(App app, String uuid, String driverLicence) {
        super(app);

        this.uuid = uuid;
        this.driverLicence = driverLicence;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/data/",
                app.getPreferences().getWebServer());
    }

    @Override
    public RegistrationUuid request() throws Exception {
        JSONObject data = new JSONObject();
        data.put("driver_licence", driverLicence);
        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, RegistrationUuid.class);
    }
}
