/*
 * Loads one page of the logged-in driver's order archive from the web server, starting at the
 * given offset. The body is parsed with Gson into Response<ArchiveOrder>, using DateTypeAdapter
 * for Date fields. A result may be reused for two minutes instead of the base 30 s.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.ArchiveOrder;
import com.cynorio.json.Response;
import com.cynorio.json.adapter.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;

public class ArchiveRequest extends HttpRequest<Response<ArchiveOrder>> {
    /**
     * 1000 * 60 * 2 = 120000 ms, i.e. two minutes.
     */
    private static final int CACHE_TIME = 1000 * 60 * 2;
    private final int offset;

    public ArchiveRequest(App app) {
        this(app, 0);
    }

    public ArchiveRequest(App app, int offset) {
        super(app);
        this.offset = offset;
    }

    @Override
    public String getUrl() {
        String login = app.getPreferences().getLogin();
        // Login and offset both go into the URL, so each driver and page gets its own request
        // identity under HttpRequest.equals and hashCode.
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/%s/archive/?offset=%d", app.getPreferences().getWebServer(), login, offset);
    }

    @Override
    public Response<ArchiveOrder> request() throws Exception {
        String json = client.get(getUrl());

        if (json == null)
            return null;

        // A Class object cannot carry the ArchiveOrder type argument, so the anonymous TypeToken
        // subclass captures the full generic type for Gson.
        Type collectionType = new TypeToken<Response<ArchiveOrder>>() {
        }.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        Response<ArchiveOrder> result = gson.fromJson(json, collectionType);
        return result;
    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }
}
