/*
 * Fetches the employment settings from the web server as EmploymentSettings, using the base class
 * GET and Gson parse with no company filter.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.EmploymentSettings;

import java.util.Locale;

public class EmploymentRequest extends HttpRequest<EmploymentSettings> {
    public EmploymentRequest(App app) {
        super(app, EmploymentSettings.class);
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/employment/settings/", app.getPreferences().getWebServer());
    }
}
