/*
 * Runs a Request on the calling thread. It sets the timeouts, the method and the headers, writes a
 * form body for POST, and reads the status, the whole body and the headers into an HttpResponse.
 * The connection is closed on every path.
 */
package com.renrovan.aics.http;

import com.renrovan.aics.utils.InputStreamUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/** Runs one request over HttpURLConnection; the body of any status code is kept. */
public class Call {
    private final Request request;
    private final int connectTimeout;
    private final int readTimeout;

    Call(Request request, int connectTimeout, int readTimeout) {
        this.request = request;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
    }

    /**
     * Blocks until the answer is read; network errors and timeouts come out as exceptions.
     */
    public HttpResponse request() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setRequestMethod(request.getMethod());
            if (request.getHeader() != null) {
                for (Map.Entry<String, List<String>> entry : request.getHeader().getHeaders().entrySet()) {
                    // Each value is added on its own, so a header with several values sends all of
                    // them.
                    for (String value : entry.getValue()) {
                        connection.addRequestProperty(entry.getKey(), value);
                    }
                }
            }
            // The check is case-sensitive, so only the exact method "POST" sends a body.
            if ("POST".equals(request.getMethod())) {
                // A request without parameters still posts an empty body.
                byte[] body = request.getParameter() == null ? new byte[0]
                        : request.getParameter().encode().getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }
            int code = connection.getResponseCode();
            // From 400 up the body comes from the error stream, which may be null; then the body
            // stays empty.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] bytes = new byte[0];
            if (in != null) {
                try {
                    bytes = InputStreamUtils.readAll(in);
                } finally {
                    in.close();
                }
            }
            // HttpHeaders.Builder drops the null key that HttpURLConnection uses for the status
            // line.
            return new HttpResponse.Builder().code(code).responseStream(bytes)
                    .header(new HttpHeaders.Builder().header(connection.getHeaderFields()).build()).build();
        } finally {
            // Runs even when a step above throws, so no connection is left open.
            connection.disconnect();
        }
    }
}
