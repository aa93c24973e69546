/*
 * Sends the driver's full name as the fullname key to the employment data endpoint, with the
 * registration uuid passed to the client, and parses the reply as RegistrationUuid.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.RegistrationUuid;

import java.util.Locale;

import org.json.JSONObject;

public class RegistrationAddDriverFullNameRequest extends HttpPostRequest<RegistrationUuid> {

    String uuid;
    String driverFullName;

    /**
     * The constructor takes the name before the uuid, the reverse of the licence request's (uuid,
     * licence) order.
     */
    public RegistrationAddDriverFullNameRequest(App app, String driverFullName, String uuid) {
        super(app);

        this.uuid = uuid;
        this.driverFullName = driverFullName;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/data/",
                app.getPreferences().getWebServer());
    }

    @Override
    public RegistrationUuid request() throws Exception {
        JSONObject data = new JSONObject();
        data.put("fullname", driverFullName);
        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, RegistrationUuid.class);
    }
}
