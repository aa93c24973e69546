/*
 * Fetches the car part of the employment settings for a given company; the base class does the GET
 * and parses the body into CarInfo.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.CarInfo;

import java.util.Locale;

public class CarInfoFromCompanyRequest extends HttpRequest<CarInfo> {
    /**
     * Positional specifiers: argument 1 is the web server host and argument 2 the company id, so
     * id 5 gives company_id=5&info=car.
     */
    private String url = "https://%1$s/api/v1/drivers/employment/settings?company_id=%2$d&info=car";
    private int companyId;

    public CarInfoFromCompanyRequest(App app, int companyId) {
        super(app, CarInfo.class);
        this.companyId = companyId;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, url, app.getPreferences().getWebServer(), companyId);
    }
}
