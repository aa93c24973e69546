/*
 * Fetches the per-company Android app configuration from the config server and saves the primary
 * server address, port and web server in preferences. Sticky pending-response events bracket the
 * request so subscribers can show that a response is awaited.
 */
package com.cynorio.http.request;

import com.cynorio.App;
import com.cynorio.R;
import com.cynorio.json.AppConfig;
import com.cynorio.json.Company;
import com.cynorio.socket.SocketEvents;

import java.util.Locale;

public class AppConfigRequest extends HttpRequest<AppConfig> {

    public AppConfigRequest(App app) {
        super(app, AppConfig.class);
    }

    @Override
    public String getUrl() {
        Company company = app.getPreferences().getCompany();
        // Without a saved company no URL can be built, and null is returned.
        if (company == null)
            return null;
        return String.format(Locale.US, "%s/company/%d/config/app/android/",
                app.getString(R.string.config_server_url), company.id);
    }

    @Override
    public void onResponse(AppConfig appConfig) {
        // Preferences are written before super notifies the listener, so the listener already sees
        // the new addresses. A null body changes nothing.
        if (appConfig != null) {
            app.getPreferences().setPrimaryServerAddress(appConfig.server);
            app.getPreferences().setPrimaryServerPort(appConfig.port);
            app.getPreferences().setWebServer(appConfig.webServer);
        }

        super.onResponse(appConfig);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The event is sticky, so a subscriber that registers later still learns a request is in
        // flight; the false event sent in onPostExecute replaces it.
        app.getEventBus().postSticky(new SocketEvents.PendingResponseEvent(true));
    }

    @Override
    protected void onPostExecute(RequestResult<AppConfig> result) {
        super.onPostExecute(result);

        app.getEventBus().postSticky(new SocketEvents.PendingResponseEvent(false));
    }
}
