/*
 * Loads the store's item list for the logged-in driver and parses the JSON reply into
 * Response<StoreItem> with a Date adapter; getCacheTime returns CACHE_TIME.
 */
package com.cynorio.http.request;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.Response;
import com.cynorio.json.StoreItem;
import com.cynorio.json.adapter.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;

public class StoreItemsRequest extends HttpRequest<Response<StoreItem>> {

    /**
     * 2 * 1000 = 2000, the same value the archive and buy requests use.
     */
    private final static int CACHE_TIME = 2 * 1000;

    private int offset;

    public StoreItemsRequest(App app) {
        this(app, 0); //start first page
    }

    public StoreItemsRequest(App app, int offset) {
        super(app);
        this.offset = offset;
    }

    @Override
    public String getUrl() {
        String login = app.getPreferences().getLogin();
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/%s/store/items/?format=json",
                app.getPreferences().getWebServer(), login);
    }

    @Override
    public Response<StoreItem> request() throws Exception {
        String jsonResponse = client.get(getUrl());
        if (jsonResponse == null) {
            // A null response is returned as null, not as an empty Response.
            return null;
        }

        // The TypeToken keeps the generic StoreItem type so Gson fills the response with StoreItem
        // objects.
        Type typeOfT = new TypeToken<Response<StoreItem>>() {}.getType();

        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create().fromJson(jsonResponse, typeOfT);
    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }


}
