/*
 * Loads one page of the logged-in driver's rating. The login from preferences goes in the URL path
 * and the page start goes in the offset query parameter. The JSON reply is parsed into
 * Response<Rating> with a Date adapter, and getCacheTime reports CACHE_TIME.
 */
package com.cynorio.http.request;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.Rating;
import com.cynorio.json.Response;
import com.cynorio.json.adapter.DateTypeAdapter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;

public class RatingRequest extends HttpRequest<Response<Rating>> {

    /**
     * 2 * 60 * 1000 = 120000, the value getCacheTime returns.
     */
    private static final int CACHE_TIME = 2 * 60 * 1000;

    private int offset;

    public RatingRequest(App app) {
        this(app, 0); //start first page
    }

    public RatingRequest(App app, int offset) {
        super(app);
        this.offset = offset;
    }

    @Override
    public String getUrl() {
        String login = app.getPreferences().getLogin();
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/%s/rating/?offset=%d",
                app.getPreferences().getWebServer(),
                login, offset);
    }

    @Override
    public Response<Rating> request() throws Exception {
        String jsonResponse = client.get(getUrl());
        if (jsonResponse == null) {
            return null;
        }

        Type typeOfT = new TypeToken<Response<Rating>>() {}.getType();

        // Registering DateTypeAdapter means Date fields in the reply are read by that adapter and
        // not by Gson's default date handling.
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create().fromJson(jsonResponse, typeOfT);

    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }


}
