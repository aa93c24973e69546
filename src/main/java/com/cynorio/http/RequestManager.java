package com.cynorio.http;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.cynorio.http.request.HttpRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs requests and keeps each result for the request's getCacheTime(), keyed by the request (its URL):
 * an equal request within that time gets the kept result through setResponse instead of a network call.
 */
public class RequestManager {
    private final Map<HttpRequest<?>, Cached> cache = new ConcurrentHashMap<>();

    /** Runs the request as an AsyncTask; the result reaches the request's listener on the main thread. */
    public <T> void execute(final HttpRequest<T> request) {
        final boolean fresh = !useCached(request);
        final HttpRequest.OnResponseListener<T> listener = request.getOnResponseListener();
        request.setOnResponseListener(new HttpRequest.OnResponseListener<T>() {
            @Override
            public void onResponse(T response) {
                if (fresh)
                    keep(request, response);
                if (listener != null)
                    listener.onResponse(response);
            }

            @Override
            public void onException(Exception e) {
                if (listener != null)
                    listener.onException(e);
            }
        });
        request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Runs the request on the caller's thread and returns its result. */
    public <T> T request(HttpRequest<T> request) throws Exception {
        if (useCached(request))
            return request.getResponse();
        T response = request.request();
        keep(request, response);
        return response;
    }

    @SuppressWarnings("unchecked")
    private <T> boolean useCached(HttpRequest<T> request) {
        Cached cached = cache.get(request);
        if (cached == null || SystemClock.elapsedRealtime() - cached.time >= request.getCacheTime())
            return false;
        request.setResponse((T) cached.response);
        return true;
    }

    private void keep(HttpRequest<?> request, Object response) {
        if (response != null)
            cache.put(request, new Cached(response));
    }

    private static class Cached {
        final Object response;
        final long time = SystemClock.elapsedRealtime();

        Cached(Object response) {
            this.response = response;
        }
    }
}
