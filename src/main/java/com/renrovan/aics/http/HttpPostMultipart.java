/*
 * Streams one multipart/form-data POST. The constructor opens the connection and its output stream
 * at once. Each add…Part call then writes one part, and finish writes the closing boundary, reads
 * the answer and disconnects, so all parts must come before finish. The body goes out in 64 KB
 * chunks, so a file is never held whole in memory.
 */
package com.renrovan.aics.http;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.renrovan.aics.bean.UploadResultBean;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.InputStreamUtils;
import com.renrovan.aics.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Uploads files as multipart/form-data to the service's upload endpoint and reads where they were stored.
 */
public class HttpPostMultipart {
    private static final String LINE = "\r\n";
    /**
     * A new boundary for each upload: "aics" followed by 32 hex digits, unlikely to appear inside
     * a file's bytes.
     */
    private final String boundary = "aics" + UUID.randomUUID().toString().replace("-", "");
    private final HttpURLConnection connection;
    private final OutputStream out;

    /** requestUrl null: {aicsUrl}/upload. */
    public HttpPostMultipart(String requestUrl) throws IOException {
        // A null or empty URL gives the default endpoint, with the client and game ids in the
        // query.
        String url = TextUtils.isEmpty(requestUrl) ? ConstantUtil.InitParams.aicsUrl + "/upload?client_id=" + ConstantUtil.clientId
                + "&game_id=" + ConstantUtil.InitParams.gameId : requestUrl;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(30000);
        // The answer may come only after a long upload, so reading waits up to 120 s against 30 s
        // for connecting.
        connection.setReadTimeout(120000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        // Chunked streaming sends the body as it is written, with no Content-Length needed up
        // front.
        connection.setChunkedStreamingMode(64 * 1024);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // The Authorization header is sent only when a non-empty value is available.
        String authorization = Utils.headerValue();
        if (!TextUtils.isEmpty(authorization)) {
            connection.setRequestProperty("Authorization", authorization);
        }
        // Getting the output stream starts the request, so every header must be set before this
        // line.
        out = connection.getOutputStream();
    }

    public void addFilePart(String fieldName, File file) throws IOException {
        // Example: "photo.jpg" gives the extension "jpg" and so "image/jpeg"; an unknown or
        // missing extension falls back to application/octet-stream.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        addFilePartWithContentType(fieldName, file, mime == null ? "application/octet-stream" : mime);
    }

    /** A log file (or a zip of logs). */
    public void addLogFilePart(String fieldName, File file) throws IOException {
        // Only a name ending in lowercase ".zip" counts as a zip; everything else is sent as plain
        // text.
        addFilePartWithContentType(fieldName, file, file.getName().endsWith(".zip") ? "application/zip" : "text/plain");
    }

    public void addFilePartWithContentType(String fieldName, File file, String contentType) throws IOException {
        // Each part is a boundary line, a disposition line with the field and file names, a type
        // line and a blank line, then the file's bytes and a closing CRLF.
        String head = "--" + boundary + LINE
                + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"" + LINE
                + "Content-Type: " + contentType + LINE + LINE;
        out.write(head.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.write(LINE.getBytes(StandardCharsets.UTF_8));
    }

    public UploadResultBean finish() throws IOException {
        // The closing boundary carries two trailing dashes, which end the multipart body.
        out.write(("--" + boundary + "--" + LINE).getBytes(StandardCharsets.UTF_8));
        out.close();
        try {
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : InputStreamUtils.byteToString(InputStreamUtils.readAll(in));
            if (in != null) {
                in.close();
            }
            // Any status other than 200 gives a failed bean with the code in its message, and the
            // body read above is not parsed.
            if (code != HttpURLConnection.HTTP_OK) {
                UploadResultBean bean = new UploadResultBean();
                bean.setSuccess(false);
                bean.setMsg("upload failed: HTTP " + code);
                return bean;
            }
            return UploadResultBean.parseJSON(body);
        } finally {
            // Runs even when reading the answer throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
