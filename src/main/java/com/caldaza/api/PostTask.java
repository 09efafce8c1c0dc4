/*
 * Sends one form-encoded POST on an AsyncTask worker thread and hands the response body to a
 * Callback. doInBackground builds the body from the parameter map, optionally appends a "sign"
 * query parameter, attaches device, app and token headers, and executes the call on the shared
 * client from RestfulApi.getCommonClient, whose interceptors add more headers and cookies. With
 * signing on, the body is either decoded through EncodedResponse or, for the invite-friend
 * variant, replaced by the literal "success". The callback is read only at the moment a result is
 * reported, and for the shown failures onFailure takes the place of onSuccess.
 */
package com.caldaza.api;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.utils.DeviceUtils;
import com.game.sdk.comon.utils.Utils;
import com.caldaza.CaldaZaSDK;
import com.caldaza.model.EncodedResponse;
import com.caldaza.utils.EncryptionUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostTask extends AsyncTask<Void, Void, Void> {

    private String url;
    private Map<String, String> postParams;
    private boolean isEncrypted;
    private PostTask.Callback callback;
    /**
     * Read from CaldaZaSDK.activity when the task object is created, not when it runs, and used
     * for the resolution, version, network, orientation, referrer and advertising-id headers.
     */
    private Activity mActivity = CaldaZaSDK.activity;
    /**
     * Used only on the signed invite-friend path, where it is passed to
     * EncryptionUtils.getSignedString.
     */
    private String accountId;
    /**
     * Stays false with the four-argument constructor, so signed requests then take the decoding
     * path.
     */
    private boolean isInviteFriend = false;

    public PostTask(String url, Map<String, String> postParams, boolean isEncrypted, PostTask.Callback callback) {
        this.url = url;
        this.postParams = postParams;
        this.isEncrypted = isEncrypted;
        this.callback = callback;
    }

    /**
     * Only this constructor can turn on the invite-friend path, which signs with accountId and
     * reports "success" without looking at the body.
     */
    public PostTask(String url, Map<String, String> postParams, boolean isEncrypted,boolean isInviteFriend, String accountId, PostTask.Callback callback) {
        this.url = url;
        this.postParams = postParams;
        this.isEncrypted = isEncrypted;
        this.callback = callback;
        this.isInviteFriend = isInviteFriend;
        this.accountId = accountId;
    }


    /**
     * doInBackground reads the field only when it reports, so a callback set after execute may or
     * may not be the one called.
     */
    public void setCallback(PostTask.Callback callback) {
        this.callback = callback;
    }


    /**
     * Runs on the AsyncTask worker thread, so every onSuccess and onFailure call happens off the
     * main thread. It always returns null, and results travel only through the callback.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        try {
            Context appContext = CaldaZaSDK.getApplicationContext();
            OkHttpClient client = RestfulApi.getCommonClient();
            RequestBody postParamsBody;
            Log.d("PostTask", "doInBackground: "+appContext.toString()+client);

            // A null map still produces a POST, with an empty body and no content type.
            if (postParams == null) {

                postParamsBody = RequestBody.create(null, new byte[0]);

                Log.d("PostTask", "doInBackground: 1 "+postParamsBody);
            } else {
                // An empty map builds an empty form body, which differs from the null case only in
                // its form content type.
                FormBody.Builder formBuilder = new FormBody.Builder();

                // A key mapped to null is reported through onFailure and nothing is sent.
                for (String key : postParams.keySet()) {
                    String value = postParams.get(key);
                    if (value == null) {
                        if (callback != null) {
                            callback.onFailure(new NullPointerException("Null value for key " + key));
                        }
                        return null;
                    }
                    formBuilder.add(key, value);
                }

                postParamsBody = formBuilder.build();

                Log.d("PostTask", "doInBackground: 2 "+postParamsBody);

            }
            Log.d("PostTask", "doInBackground: 3 "+isEncrypted);
            // url is overwritten in place when a sign is added, so running the same task object
            // again would find the sign already present.
            if (isEncrypted) {
                Uri uri = Uri.parse(url);
                // The sign is appended only when absent, so a URL such as "path?a=1" becomes
                // "path?a=1&sign=…" while "path?sign=x" is sent unchanged.
                if (uri.getQueryParameter("sign") == null) {
                    // The invite-friend variant signs with accountId, and the other variant signs
                    // with the application context alone.
                    if (isInviteFriend) {
                        Log.d("PostTask", "doInBackground: 4 "+isInviteFriend);
                        url = uri.buildUpon().
                                appendQueryParameter("sign", EncryptionUtils.getSignedString(appContext, accountId))
                                .build().toString();
                    } else {
                        url = uri.buildUpon().
                                appendQueryParameter("sign", EncryptionUtils.getSignedString(appContext))
                                .build().toString();
                    }
                }
                // uri was parsed before "sign" was appended, so this logs null unless the
                // original URL already carried a sign.
                Log.d("PostTask", "doInBackground: 5 "+uri.getQueryParameter("sign"));
                // The shared client's interceptor also adds the same header names, so requests can
                // carry each one twice.
                okhttp3.Response resp = client.newCall(
                        new Request.Builder()
                                .url(url)
                                .method("POST", postParamsBody)
                                .addHeader("Authorization", "Bearer " + AuthenConfigs.getInstance().getAccessToken())
                                .addHeader("caldaza-device", Utils.stringNormalize(DeviceUtils.getDevice()))
                                .addHeader("caldaza-os", Utils.stringNormalize(DeviceUtils.getOSInfo()))
                                .addHeader("caldaza-resolution", Utils.stringNormalize(DeviceUtils.getResolution(mActivity)))
                                .addHeader("caldaza-sdk-version", Utils.stringNormalize(Utils.getSDKVersion(mActivity)))
                                .addHeader("caldaza-appkey", Utils.stringNormalize(GameConfigs.getInstance().getAppKey()))
                                .addHeader("caldaza-app-version", Utils.stringNormalize(Utils.getGameVersion(mActivity)))
                                .addHeader("caldaza-app-version-code", Utils.stringNormalize(Utils.getGameVersionCode(mActivity)))
                                .addHeader("caldaza-network", Utils.stringNormalize(Utils.getNetwork(mActivity)))
                                .addHeader("caldaza-token", Utils.stringNormalize(AuthenConfigs.getInstance().getAccessToken()))
                                .addHeader("caldaza-orientation", Utils.stringNormalize("" + DeviceUtils.getScreenOrientation(mActivity)))
                                .addHeader("caldaza_lang", Utils.stringNormalize(DeviceUtils.getLanguage()))
                                .addHeader("caldaza-distributor", Utils.stringNormalize(Utils.getReferrer(mActivity)))
                                .addHeader("caldaza-advertising-id", Utils.stringNormalize(DeviceUtils.getAdvertisingID(mActivity)))
                                .build()
                ).execute();

                // A missing body throws NullPointerException rather than IOException, so the catch
                // at the end of this method does not handle it.
                String bodyData = Objects.requireNonNull(resp.body()).string();
                // Neither branch checks the HTTP status, and here the body is read but the
                // callback always gets "success".
                if (isInviteFriend){
                    if (callback != null) {
                        callback.onSuccess("success");
                        Log.d("PostTask", "doInBackground: 6 ");
                    }
                } else {
                    // Parsing or decoding failures are not IOExceptions, so they are caught here
                    // and reported through onFailure.
                    String decodedData;
                    try {
                        // EncodedResponse.parse reads the raw body and getDecodedData yields the
                        // payload passed to onSuccess.
                        decodedData = EncodedResponse.parse(bodyData).getDecodedData();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                        return null;
                    }

                    if (callback != null) {
                        callback.onSuccess(decodedData);
                        Log.d("PostTask", "doInBackground: 7 "+decodedData);
                    }
                }
            } else {

                // The unsigned branch posts to the URL exactly as given, with the same headers as
                // the signed one.
                okhttp3.Response resp = client.newCall(
                        new Request.Builder()
                                .url(url)
                                .method("POST", postParamsBody)
                                .addHeader("Authorization", "Bearer " + AuthenConfigs.getInstance().getAccessToken())
                                .addHeader("caldaza-device", Utils.stringNormalize(DeviceUtils.getDevice()))
                                .addHeader("caldaza-os", Utils.stringNormalize(DeviceUtils.getOSInfo()))
                                .addHeader("caldaza-resolution", Utils.stringNormalize(DeviceUtils.getResolution(mActivity)))
                                .addHeader("caldaza-sdk-version", Utils.stringNormalize(Utils.getSDKVersion(mActivity)))
                                .addHeader("caldaza-appkey", Utils.stringNormalize(GameConfigs.getInstance().getAppKey()))
                                .addHeader("caldaza-app-version", Utils.stringNormalize(Utils.getGameVersion(mActivity)))
                                .addHeader("caldaza-app-version-code", Utils.stringNormalize(Utils.getGameVersionCode(mActivity)))
                                .addHeader("caldaza-network", Utils.stringNormalize(Utils.getNetwork(mActivity)))
                                .addHeader("caldaza-token", Utils.stringNormalize(AuthenConfigs.getInstance().getAccessToken()))
                                .addHeader("caldaza-orientation", Utils.stringNormalize("" + DeviceUtils.getScreenOrientation(mActivity)))
                                .addHeader("caldaza_lang", Utils.stringNormalize(DeviceUtils.getLanguage()))
                                .addHeader("caldaza-distributor", Utils.stringNormalize(Utils.getReferrer(mActivity)))
                                .addHeader("caldaza-advertising-id", Utils.stringNormalize(DeviceUtils.getAdvertisingID(mActivity)))
                                .build()
                ).execute();

                String bodyData = Objects.requireNonNull(resp.body()).string();
                // The raw body goes to onSuccess without decoding.
                Log.d("PostTask", "doInBackground: 8 "+bodyData+this.callback);
                if (callback != null) {
                    callback.onSuccess(bodyData);
                }
            }
        } catch (IOException e) {
            // Covers failures from executing the call and from reading the body string, both
            // reported through onFailure.
            e.printStackTrace();

            if (callback != null) {
                callback.onFailure(e);
            }
        }
        return null;
    }

    /**
     * onSuccess receives the decoded, literal or raw body depending on the branch taken, and
     * onFailure receives the exception that stopped the request.
     */
    public interface Callback {
        void onSuccess(String result);

        void onFailure(Throwable t);
    }
}
