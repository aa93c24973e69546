/*
 * Fetches the logged-in driver's profile as DriverInfo. The URL is built from the web server and
 * login in preferences, and the base class does the GET and Gson parse.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.json.DriverInfo;

public class DriverInfoRequest extends HttpRequest<DriverInfo> {

    public DriverInfoRequest(App app) {
        super(app, DriverInfo.class);
    }

    @Override
    public String getUrl() {
        String login = app.getPreferences().getLogin();
        return String.format("https://%s/api/v1/drivers/%s/info/", app.getPreferences().getWebServer(), login);
    }
}
