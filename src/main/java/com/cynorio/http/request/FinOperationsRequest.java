/*
 * Loads one page of the logged-in driver's financial operations, starting at the given offset. The
 * body is parsed into Response<FinOperation> with DateTypeAdapter for Date fields, and a result
 * may be reused for two minutes.
 */
package com.cynorio.http.request;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.FinOperation;
import com.cynorio.json.Response;
import com.cynorio.json.adapter.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;

public class FinOperationsRequest extends HttpRequest<Response<FinOperation>> {
    /**
     * 1000 * 60 * 2 = 120000 ms, four times the base 30 s.
     */
    private static final int CACHE_TIME = 1000 * 60 * 2;
    private int offset;

    public FinOperationsRequest(App app) {
        this(app, 0);
    }

    public FinOperationsRequest(App app, int offset) {
        super(app);
        this.offset = offset;
    }

    @Override
    public String getUrl() {
        String login = app.getPreferences().getLogin();
        // Login and offset both go into the URL, so each driver and page has its own URL and thus
        // its own request identity.
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/%s/fin_operations/?offset=%d", app.getPreferences().getWebServer(), login, offset);
    }

    @Override
    public Response<FinOperation> request() throws Exception {
        String json = client.get(getUrl());

        if (json == null)
            return null;

        // TypeToken captures the FinOperation type argument, which a plain Class cannot express.
        Type collectionType = new TypeToken<Response<FinOperation>>() {
        }.getType();
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).create();
        Response<FinOperation> result = gson.fromJson(json, collectionType);
        return result;
    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }
}
