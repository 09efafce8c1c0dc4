/*
 * Uploads each bitmap in a list as its own multipart POST over HttpURLConnection, one after
 * another, then reports the response of the last upload. Each pass writes the PNG bytes between
 * fixed boundary lines, reads the whole response and keeps the text before any NUL character in
 * result. After the loop, result is sent in a local broadcast with action "UploadBitmap" and to
 * the callback together with the last connection's status code. The callback must be set before
 * the task runs to be called.
 */
package com.caldaza.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class UploadListBitmapTask extends AsyncTask<Void, Void, Void> {

    private String url;
    private UploadListBitmapTask.Callback callback;
    private ArrayList<Bitmap> listBitmap;
    private String TAG = "UploadBitmapTask";
    /**
     * Used only to reach the application context for the local broadcast.
     */
    private Activity activity;

    public UploadListBitmapTask(Activity act, String url, ArrayList<Bitmap> listBitmap) {
        this.url = url;
        this.listBitmap = listBitmap;
        this.activity = act;
    }

    public void setCallback(UploadListBitmapTask.Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // result starts empty, so an empty list leaves it as "" when the loop ends.
        String BOUNDARY = "*****", CRLF = "\r\n", result = "";
        long now = System.currentTimeMillis() / 1000;
        // The name uses whole seconds and is fixed before the loop, so every image in one run
        // carries the same file name.
        String fileName = "IMG_" + now + ".JPG";
        OutputStream out = null;
        HttpURLConnection connection = null;

        try {
            URL url = new URL(this.url);
            // Each bitmap gets its own connection, and the next upload starts only after the
            // previous response has been read in full.
            for (int i = 0; i < listBitmap.size(); i++) {
                connection = (HttpURLConnection) url.openConnection();

                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setUseCaches(false);

                connection.setRequestMethod("POST"); // Use a post method.
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + BOUNDARY);

                // Only the token and app key are sent here, not the wider header set PostTask
                // adds.
                connection.setRequestProperty("caldaza-token", AuthenConfigs.getInstance().getAccessToken());
                connection.setRequestProperty("caldaza-appkey", GameConfigs.getInstance().getAppKey());

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                listBitmap.get(i).compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] dataFile = baos.toByteArray();

                out = connection.getOutputStream();

                // The body is one part: opening boundary, disposition line, blank line, image
                // bytes, CRLF, then the closing boundary "--*****--".
                out.write(("--" + BOUNDARY + CRLF).getBytes());
                out.write(("Content-Disposition: form-data; filename=\"" + fileName + "\"" + CRLF).getBytes());
                out.write(CRLF.getBytes());
                out.write(dataFile);
                out.write(CRLF.getBytes());
                out.write(("--" + BOUNDARY + "--" + CRLF).getBytes());

                // read the result now
                InputStream in = connection.getInputStream();
                byte[] buff = new byte[1024];
                ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
                int n;

                // Only the bytes actually read are kept, and the whole body is decoded once so a
                // multi-byte UTF-8 character is never split.
                while ((n = in.read(buff)) >= 0) {
                    responseBytes.write(buff, 0, n);
                }
                String response = responseBytes.toString("UTF-8");
                // Cuts at the first NUL character, if the body contains one.
                result = response.replaceAll("\0.*", "");
            }

            // result cannot be null here, since it starts as "" and replaceAll always returns a
            // string.
            if (activity != null && result != null) {
                Intent intent = new Intent("UploadBitmap");
                intent.putExtra("result", result);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            }

            LogUtils.d(TAG, "doInBackground: result " + result);
            if (callback != null) {
                // connection is the last one opened, so the status code belongs to the final
                // upload.
                callback.onSuccess(connection.getResponseCode(), result);
                LogUtils.d(TAG, "doInBackground: getResponseCode: " + connection.getResponseCode());
                LogUtils.d(TAG, "doInBackground: getResponseMessage: " + connection.getResponseMessage());
            }

        } catch (Exception exception) {
            exception.printStackTrace();
            if (callback != null) {
                callback.onFailure(exception);
            }
        } finally {
            // out and connection refer to the last upload's stream and connection at this point.
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failure while flushing or closing is also passed to onFailure.
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return null;
    }

    public interface Callback {
        void onSuccess(int code, String result);

        void onFailure(Throwable t);
    }
}
