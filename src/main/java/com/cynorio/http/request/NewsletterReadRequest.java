/*
 * Marks a newsletter as read for the current driver by posting the driver id and newsletter id. It
 * extends the GET base class but overrides request() to POST.
 */
package com.cynorio.http.request;

import com.cynorio.App;

import java.util.Locale;

import org.json.JSONObject;

public class NewsletterReadRequest extends HttpRequest<String> {
    private String URL = "https://%s/api/v1/driver_newsletters_delivers/";
    private final int newsletterId;

    public NewsletterReadRequest(App app, int newsletterId) {
        super(app);
        this.newsletterId = newsletterId;
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, URL, app.getPreferences().getWebServer());
    }

    @Override
    public String request() throws Exception {
        JSONObject json = new JSONObject();
        json.put("driver_id", app.getPreferences().getDriverId());
        json.put("newsletter_id", newsletterId);

        // The raw response body is the result, so the listener receives the server's text
        // unparsed, or null if the client returns none.
        return client.post(getUrl(), json);
    }
}
