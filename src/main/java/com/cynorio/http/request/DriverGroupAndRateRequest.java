/*
 * Fetches the employment part of the settings for a given company and parses it into
 * DriverGroupResponse. It differs from CarInfoFromCompanyRequest only in info=employment and the
 * result type.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.DriverGroupResponse;

import java.util.Locale;

public class DriverGroupAndRateRequest extends HttpRequest<DriverGroupResponse> {
    private String url = "https://%1$s/api/v1/drivers/employment/settings?company_id=%2$d&info=employment";
    private int companyId;

    public DriverGroupAndRateRequest(App app, int companyId) {
        super(app, DriverGroupResponse.class);
        this.companyId = companyId;
    }

    @Override
    public String getUrl() {
        // Locale.US makes the company id print with plain ASCII digits whatever the device locale.
        return String.format(Locale.US, url, app.getPreferences().getWebServer(), companyId);
    }
}
