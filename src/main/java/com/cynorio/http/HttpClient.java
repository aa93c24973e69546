/*
 * Every public get and post overload funnels into send(), which opens a fresh HttpURLConnection
 * per call with 15-second connect and read timeouts. It adds the uuid header only when a uuid is
 * given and switches to POST only when a body is given. The response is read fully as UTF-8, and
 * the connection is disconnected whether the call returns or throws. No state is kept between
 * calls.
 */
package com.cynorio.http;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) client for the web API: JSON bodies, the driver's registration uuid in the "uuid" header.
 * Returns the response body, or null when it is empty; a 4xx/5xx answer throws an IOException.
 */
public class HttpClient {
    /**
     * Milliseconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    public String get(String url) throws IOException {
        return send(url, null, null);
    }

    public String get(String url, String uuid) throws IOException {
        return send(url, null, uuid);
    }

    public String post(String url, JSONObject body) throws IOException {
        return send(url, body, null);
    }

    public String post(String url, JSONObject body, String uuid) throws IOException {
        return send(url, body, uuid);
    }

    private String send(String url, JSONObject body, String uuid) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Accept", "application/json");
            if (uuid != null)
                connection.setRequestProperty("uuid", uuid);
            // A null body leaves HttpURLConnection's default method, GET.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            // For these codes getInputStream would throw, so the server's error text is taken from
            // getErrorStream and carried in the exception message.
            if (code >= 400)
                throw new IOException("HTTP " + code + " " + read(connection.getErrorStream()));
            String text = read(connection.getInputStream());
            return text.isEmpty() ? null : text;
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can return null when there is no error body; that case reads as empty
        // text.
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read() returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
