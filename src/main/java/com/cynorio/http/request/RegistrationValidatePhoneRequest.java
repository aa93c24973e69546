/*
 * Sends the phone verification code as secret_code to the employment data endpoint, with the
 * registration uuid passed to the client, and parses the reply as ValidatePhoneResponse.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.ValidatePhoneResponse;

import java.util.Locale;

import org.json.JSONObject;

public class RegistrationValidatePhoneRequest extends HttpPostRequest<ValidatePhoneResponse> {


    String uuid;
    String secretCode;

    public RegistrationValidatePhoneRequest(App app, String uuid, String secretCode) {
        super(app);

        this.uuid = uuid;
        this.secretCode = secretCode;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/data/",
                app.getPreferences().getWebServer());
    }

    @Override
    public ValidatePhoneResponse request() throws Exception {
        JSONObject data = new JSONObject();
        // Only the code is in the body; the uuid identifies which registration it belongs to.
        data.put("secret_code", secretCode);
        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, ValidatePhoneResponse.class);
    }
}
