/*
 * Base for AsyncTask requests that POST a JSON body. doInBackground either returns a response
 * already set with setResponse or runs request() off the main thread, and wraps the outcome in
 * RequestResult. onPostExecute then runs on the main thread and routes that outcome to onException
 * or onResponse; onResponse stores the response and passes it to the optional listener. Subclasses
 * override getUrl and usually request.
 */
package com.cynorio.http.request;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.cynorio.App;
import com.cynorio.http.HttpClient;

import java.util.Locale;

import org.json.JSONObject;

public abstract class HttpPostRequest <T> extends AsyncTask<Void, Void, HttpPostRequest.RequestResult<T>> {
    App app;
    HttpClient client;
    String endpoint;
    OnResponseListenerForPostRequest<T> onResponseListener;
    private T response;
    /**
     * Set only by the two-argument constructor. The base request() needs it to parse, so a
     * subclass built with the one-argument constructor overrides request().
     */
    private Class<T> resultClass;

    public HttpPostRequest(App app, Class<T> resultClass) {
        this(app);
        this.resultClass = resultClass;
    }

    public HttpPostRequest(App app) {
        this.app = app;
        client = new HttpClient();

        String server = app.getPreferences().getServerAddress();
        int port = app.getPreferences().getHttpPort();
        endpoint = String.format(Locale.US, "http://%s:%d/", server, port);
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public String getUrl() {
        return endpoint;
    }

    public void setOnResponseListener(OnResponseListenerForPostRequest<T> listener) {
        this.onResponseListener = listener;
    }

    @Override
    protected RequestResult<T> doInBackground(Void... voids) {
        // A response preset through setResponse skips the network call entirely.
        if (response != null)
            return new RequestResult<>(response, null);

        try {
            return new RequestResult<>(request(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return new RequestResult<>(null, e);
        }
    }

    @Override
    protected void onPostExecute(RequestResult<T> result) {
        super.onPostExecute(result);

        // An exception takes precedence; otherwise onResponse runs, even when the response is
        // null.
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
        this.response = response;

        if (onResponseListener != null)
            onResponseListener.onResponse(response);
    }

    public T request() throws Exception {
        String url = getUrl();

        // The default body is an empty JSON object.
        JSONObject json = new JSONObject();

        String res = client.post(url, json);

        // A null reply yields a null response rather than a Gson error.
        if (res == null)
            return null;

        Gson gson = new Gson();
        T result = gson.fromJson(res, resultClass);
        return result;
    }

    public interface OnResponseListenerForPostRequest<T> {
        void onResponse(T response);
        void onException(Exception e);
    }

    /**
     * Holds either the parsed response or the exception from the background step.
     */
    public static class RequestResult<T> {
        T response;
        Exception exception;

        private RequestResult(T response, Exception exception) {
            this.response = response;
            this.exception = exception;
        }
    }
}
