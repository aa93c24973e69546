/*
 * Starts driver registration by posting the phone number and company id to the employment data
 * endpoint, then parses the answer into RegistrationUuid.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.RegistrationUuid;

import java.util.Locale;

import org.json.JSONObject;

public class DriverRegistrationCodeRequest extends HttpPostRequest<RegistrationUuid> {
    String phone;
    int companyId;

    public DriverRegistrationCodeRequest(App app, String phone, int companyId) {
        super(app);
        this.phone = phone;
        this.companyId = companyId;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/data/",
                app.getPreferences().getWebServer());
    }

    @Override
    public RegistrationUuid request() throws Exception {
        JSONObject json = new JSONObject();
        json.put("company_id", companyId);
        json.put("phone", phone);

        String res = client.post(getUrl(), json);

        Gson gson = new Gson();
        RegistrationUuid uuid = gson.fromJson(res, RegistrationUuid.class);
        return uuid;
    }
}
