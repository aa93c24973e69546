/*
 * Sends the car step of driver registration. request() posts the car type, model and color ids
 * plus the plate number as JSON to the employment data endpoint. The registration uuid goes to the
 * client separately, and the reply is parsed as RegistrationUuid.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.json.RegistrationUuid;

import java.util.Locale;

import org.json.JSONObject;

public class RegistrationAddCarRequest extends HttpPostRequest<RegistrationUuid> {

    int carTypeId;
    int carModelId;
    int carColorId;
    String carNumber;
    String uuid;

    public RegistrationAddCarRequest(App app, int carTypeId, int carModelId, int carColorId, String carNumber, String uuid) {
        super(app);

        this.carTypeId = carTypeId;
        this.carModelId = carModelId;
        this.carColorId = carColorId;
        this.carNumber = carNumber;
        this.uuid = uuid;
    }

    @Override
    public String getUrl() {
        // This is the same data endpoint used by the full-name, licence and phone-code steps; only
        // the body keys tell the steps apart.
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/data/",
                app.getPreferences().getWebServer());
    }

    @Override
    public RegistrationUuid request() throws Exception {
        JSONObject data = new JSONObject();
        data.put("car_type_id", carTypeId);
        data.put("car_model_id", carModelId);
        // The color id is sent under the key color_id, not car_color_id.
        data.put("color_id", carColorId);
        data.put("car_number", carNumber);
        String jsonResponse = client.post(getUrl(), data, uuid);
        return new Gson().fromJson(jsonResponse, RegistrationUuid.class);
    }
}
