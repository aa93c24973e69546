/*
 * Loads one page of newsletters for the current driver, optionally filtered by read_required and
 * delivered flags. The body is parsed into Response<Newsletter> with DateTypeAdapter for Date
 * fields, and a result may be reused for two minutes.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.Newsletter;
import com.cynorio.json.Response;
import com.cynorio.json.adapter.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;

public class NewslettersRequest extends HttpRequest<Response<Newsletter>> {
    private static final int CACHE_TIME = 1000 * 60 * 2;
    /**
     * Kept per instance, not static, because the filter constructor appends to it. Its format
     * arguments are web server, driver id and offset.
     */
    private String URL = "https://%s/api/v1/driver_newsletters/?driver_id=%d&offset=%d";
    private int offset;

    public NewslettersRequest(App app, int offset) {
        super(app);
        this.offset = offset;
    }

    public NewslettersRequest(App app) {
        this(app, 0);
    }

    @Override
    public String getUrl() {
        return String.format(Locale.ENGLISH, URL, app.getPreferences().getWebServer(),
                app.getPreferences().getDriverId(), offset);
    }

    public NewslettersRequest(App app, boolean readRequired, boolean delivered) {
        this(app, 0);

        // Appended after this(app, 0) has set the offset. %b prints true or false, so readRequired
        // true gives &read_required=true&delivered=false after the offset. The appended text holds
        // no specifiers, so the three arguments in getUrl still match.
        URL += String.format("&read_required=%b&delivered=%b", readRequired, delivered);
    }

    public NewslettersRequest(App app, boolean readRequired) {
        // delivered defaults to false here.
        this(app, readRequired, false);
    }

    @Override
    public Response<Newsletter> request() throws Exception {
        String url = getUrl();
        String res = client.get(url);
        if (res == null)
            return null;

        // TypeToken keeps the Newsletter type argument for Gson.
        Type collectionType = new TypeToken<Response<Newsletter>>() {
        }.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        Response<Newsletter> result = gson.fromJson(res, collectionType);
        return result;
    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }
}
