/*
 * Sends one blocking HTTP request through HttpURLConnection and returns the response body as
 * trimmed text, or null for any status other than 200 and for any exception. get and post both
 * lead into request. A non-null body switches the connection to output and is sent as UTF-8 JSON
 * before the status is read.
 */
package com.renrovan.aics.http;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.InputStreamUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Plain GET and POST of text to a full URL; null when the call failed. */
public class NetUtils {
    /**
     * Milliseconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT = 10000;

    public static String get(String url) {
        return request(url, "GET", null);
    }

    public static String post(String url, String body) {
        return request(url, "POST", body);
    }

    private static String request(String url, String method, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            // A null body, which get always passes, sends no request body and no Content-Type
            // header.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; 201 or 204 also yield null, as do error statuses.
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return InputStreamUtils.byteToString(InputStreamUtils.readAll(in)).trim();
            }
        } catch (Exception e) {
            // The failure is only logged, so callers get the same null as for a bad status and
            // cannot tell the two apart.
            ErrorUtils.printExceptionInfo(e);
            return null;
        } finally {
            // Runs on every path, including the early null returns, so the connection is released
            // each time.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
