/*
 * Buys a store item by its id through a GET to the buy endpoint. The JSON reply is parsed into
 * Response<StoreItemBuy> with a Date adapter. The message of the first returned object is shown as
 * a toast before the whole response is returned.
 */
package com.cynorio.http.request;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.cynorio.App;
import com.cynorio.json.Response;
import com.cynorio.json.StoreItemBuy;
import com.cynorio.json.adapter.DateTypeAdapter;
import com.cynorio.utils.Utils;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.Locale;

public class StoreItemBuyRequest extends HttpRequest<Response<StoreItemBuy>> {

    private final static int CACHE_TIME = 2 * 1000;

    private int itemId;

    public StoreItemBuyRequest(App app) {
        // Without an item id, the request uses 0.
        this(app, 0);
    }

    public StoreItemBuyRequest(App app, int itemId) {
        super(app);
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        String login = app.getPreferences().getLogin();
        // itemId is formatted with %s, which prints the int as plain digits, so 15 gives
        // item_id=15.
        return String.format(Locale.ENGLISH, "https://%s/api/v1/drivers/%s/store/item/buy/?format=json&item_id=%s",
                app.getPreferences().getWebServer(), login, itemId);
    }

    @Override
    public Response<StoreItemBuy> request() throws Exception {
        String jsonResponse = client.get(getUrl());
        if (jsonResponse == null) {
            return null;
        }
        Type typeOfT = new TypeToken<Response<StoreItemBuy>>() {}.getType();
        Response<StoreItemBuy> items = new GsonBuilder()
                .registerTypeAdapter(Date.class, new DateTypeAdapter())
                .create().fromJson(jsonResponse, typeOfT);
        // An empty objects list makes get(0) throw, so request() fails instead of returning.
        String message = items.objects.get(0).message;
        // The toast is shown inside request() with the app's base context, before the response is
        // handed back.
        Utils.makeToast(app.getBaseContext(), message);
        return  items;
    }

    @Override
    public int getCacheTime() {
        return CACHE_TIME;
    }


}
