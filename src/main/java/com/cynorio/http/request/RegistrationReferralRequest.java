/*
 * Sends a referrer for registration. It posts the company id and the referrer's phone to the
 * employment refferer endpoint, passes the registration uuid to the client, and parses the reply
 * as RegistrationReferrerResponse.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.RegistrationReferrerResponse;

import java.util.Locale;

import org.json.JSONObject;

public class RegistrationReferralRequest extends HttpPostRequest<RegistrationReferrerResponse> {

    private String uuid;
    private int companyId;
    private String referrerPhone;

    public RegistrationReferralRequest(App app, String uuid, int companyId, String referrerPhone) {
        super(app);

        this.uuid = uuid;
        this.companyId = companyId;
        this.referrerPhone = referrerPhone;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/refferer/",
                app.getPreferences().getWebServer());
    }

    @Override
    public RegistrationReferrerResponse request() throws Exception {

        JSONObject data = new JSONObject();
        data.put("company_id", companyId);
        // The referrer's phone goes out under the plain key phone.
        data.put("phone", referrerPhone);

        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, RegistrationReferrerResponse.class);
    }
}
