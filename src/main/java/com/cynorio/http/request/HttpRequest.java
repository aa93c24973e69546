/*
 * Base for AsyncTask requests that GET a URL. doInBackground returns a response preset with
 * setResponse, or else calls request(), which fetches getUrl() and parses the body with Gson into
 * resultClass. Failures are captured in RequestResult. onPostExecute, on the main thread, passes a
 * failure to onException or a result to onResponse, which stores it and informs the optional
 * listener. Equality and hash code follow the URL, and getCacheTime says how long a result may be
 * reused.
 */
package com.cynorio.http.request;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.http.HttpClient;

import java.util.Locale;

public abstract class HttpRequest<T> extends AsyncTask<Void, Void, HttpRequest.RequestResult<T>> {
    /**
     * 1000 * 30 = 30000 ms, the default used unless a subclass overrides getCacheTime.
     */
    private static final int CACHE_TIME = 1000 * 30;
    OnResponseListener<T> onResponseListener;
    App app;
    HttpClient client;
    private T response;
    String endpoint;
    /**
     * Null when built with the one-argument constructor, in which case request() has to be
     * overridden.
     */
    private Class<T> resultClass;

    public OnResponseListener<T> getOnResponseListener() {
        return onResponseListener;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public HttpRequest(App app, Class<T> resultClass) {
        this(app);
        this.resultClass = resultClass;
    }

    public HttpRequest(App app) {
        this.app = app;
        client = new HttpClient();

        String server = app.getPreferences().getServerAddress();
        int port = app.getPreferences().getHttpPort();
        endpoint = String.format(Locale.US, "http://%s:%d/", server, port);
    }

    public String getUrl() {
        return endpoint;
    }

    public void setOnResponseListener(OnResponseListener<T> listener) {
        this.onResponseListener = listener;
    }

    @Override
    protected RequestResult<T> doInBackground(Void... voids) {
        // Lets a caller reuse a stored response, skipping the network entirely.
        if (response != null)
            return new RequestResult<>(response, null);

        try {
            return new RequestResult<>(request(), null);
        } catch (Exception e) {
            // Caught instead of rethrown because the caller is not on this thread; the exception
            // reaches onPostExecute inside RequestResult.
            e.printStackTrace();
            return new RequestResult<>(null, e);
        }
    }

    @Override
    protected void onPostExecute(RequestResult<T> result) {
        super.onPostExecute(result);

        // An exception wins; otherwise onResponse runs, including for a null result such as a
        // missing body.
        if (result.exception != null)
            onException(result.exception);
        else
            onResponse(result.response);
    }

    public void onException(Exception e) {
        Log.e("HttpRequest", "onException", e);

        if (onResponseListener != null)
            onResponseListener.onException(e);
    }

    public void onResponse(T response) {
        // Stored so getResponse can return it after the listener has been called.
        this.response = response;

        if (onResponseListener != null)
            onResponseListener.onResponse(response);
    }

    public T request() throws Exception {
        String url = getUrl();
        String json = client.get(url);

        // A null body gives a null result rather than a parse error.
        if (json == null)
            return null;

        Gson gson = new Gson();
        T result = gson.fromJson(json, resultClass);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Two requests for the same URL are equal, as hashCode says.
        return o instanceof HttpRequest && TextUtils.equals(getUrl(), ((HttpRequest<?>) o).getUrl());
    }

    @Override
    public int hashCode() {
        String url = getUrl();
        // A null or empty URL hashes to 0; AppConfigRequest returns null when no company is saved.
        // Under TextUtils.equals, two such requests are also equal.
        if (TextUtils.isEmpty(url))
            return 0;
        return url.hashCode();
    }

    public int getCacheTime() {
        return CACHE_TIME;
    }

    public interface OnResponseListener<T> {
        void onResponse(T response);
        void onException(Exception e);
    }

    public static class RequestResult<T> {
        T response;
        Exception exception;

        private RequestResult(T response, Exception exception) {
            this.response = response;
            this.exception = exception;
        }
    }
}
