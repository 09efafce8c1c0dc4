/*
 * Runs an OAuth 2 authorization-code login against Twitter through the AppAuth library and reports
 * each outcome to one listener. Initialize stores the activity, listener and client settings in
 * static fields, Login builds and launches the authorization request, and the nested redirect
 * activity trades the returned code for an access token. All state is static and shared, so
 * Initialize must succeed before Login, and Login must run before any redirect arrives.
 */
package com.renrovan.sdk.auth.twitter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.renrovan.sdk.debug.Debug;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.RedirectUriReceiverActivity;

public class TGSTwitterLoginManager {

    /**
     * Read by both callback helpers; while it is null, every result is dropped.
     */
    private static TGSTwitterLoginListener mListener; // 用于回调的监听器
    /**
     * Created by Login and read by the redirect activity for the token exchange, so it stays null
     * until Login runs.
     */
    private static AuthorizationService authService;
    private static String TAG = "TGSTwitterLogin";
    private static int TwitterAuth = 10087;
    public static Activity mActivity;                        // 上下文对象
    private static String clientId = "YOUR_TWITTER_CLIENT_ID";         // 应用的ID
    private static String clientSecret = "YOUR_TWITTER_CLIENT_SECRET"; // 应用的密钥
    private static String redirectUrl = "tgs://";            // 重定向URL


    public static void Initialize(Activity activity, String clientId, String redirectUrl,String clientSecret, TGSTwitterLoginListener listener){
        Debug.D(TAG, "Native Initialize");
        // Stored before any check, so even a null-activity failure reaches this listener.
        mListener = listener;
        // 检查上下文对象是否为空
        if (activity == null) {
            Debug.D(TAG, "Initialize: error activity is empty");
            ExecuteInitCallback(false, "twitter login Initialize error: activity is null", "");
            return;
        }
        mActivity = activity;

        // 检查监听器是否为空
        if (listener == null) {
            Debug.D(TAG, "Initialize: error listener is empty");
            ExecuteInitCallback(false, "twitter login Initialize error: listener is null", "");
            return;
        }
        // 检查应用 ID 是否为空
        if (TextUtils.isEmpty(clientId)) {
            Debug.D(TAG, "Initialize: error AppId (ClientId) is empty");
            ExecuteInitCallback(false, "twitter login Initialize error: AppId (ClientId) is empty", "");
            return;
        }
        // Each field is overwritten as soon as its own check passes, so a later failing check
        // keeps the earlier new values; for example, a valid id with an empty secret still
        // replaces clientId.
        TGSTwitterLoginManager.clientId = clientId;

        if (TextUtils.isEmpty(clientSecret)) {
            Debug.D(TAG, "Initialize: error AppKey (clientSecret) is empty");
            ExecuteInitCallback(false, "twitter login Initialize error: AppKey (clientSecret) is empty", "");
            return;
        }
        TGSTwitterLoginManager.clientSecret = clientSecret;
        // 设置重定向 URL
        if (TextUtils.isEmpty(redirectUrl)) {
            Debug.D(TAG, "Initialize: error redirectUrl is empty");
            ExecuteInitCallback(false, "twitter login Initialize error: redirectUrl is empty", "");
            return;
        }
        TGSTwitterLoginManager.redirectUrl = redirectUrl;
        ExecuteInitCallback(true, "success", "");
    }

    /**
     * Uses mActivity, clientId and redirectUrl as last stored; mActivity must be non-null. The
     * outcome arrives later through ExecuteLoginCallback, never as a return value.
     */
    public static void Login(){
        Debug.D(TAG, "Twitter Login Start.");

        AuthorizationServiceConfiguration serviceConfig = new AuthorizationServiceConfiguration(
                Uri.parse("https://twitter.com/i/oauth2/authorize"),
                Uri.parse("https://api.twitter.com/2/oauth2/token"));

        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                serviceConfig,
                clientId, // Client ID
                "code", // ResponseType
                Uri.parse(redirectUrl)  // Redirect URI
        );
        builder.setScope("tweet.read users.read");
        AuthorizationRequest request = builder.build();
        // Replaces any earlier service, so the redirect activity exchanges the code with the
        // service from the latest Login.
        authService = new AuthorizationService(mActivity); //获取认证服务对象

        // From API 31 every PendingIntent must declare its mutability; the mutable flag lets
        // extras be filled in when the intent is sent.
        if (Build.VERSION.SDK_INT >= 31) {
            // The first intent fires on completion and the second on cancellation; both open the
            // same receiver, which tells them apart by their extras.
            authService.performAuthorizationRequest(
                    request,
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_MUTABLE),
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_MUTABLE));
        } else {
            authService.performAuthorizationRequest(
                    request,
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_ONE_SHOT),
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_ONE_SHOT));
        }
    }

    /**
     * Runs on the caller's thread with no thread switch.
     */
    public static void ExecuteInitCallback(final boolean isSuccess, String message, String data) {

        if (mListener == null) {
            return;
        }
        mListener.onInitResult(isSuccess, message, data);
    }


    /**
     * On success, data holds the access token; otherwise it is an empty string.
     */
    public static void ExecuteLoginCallback(final boolean isSuccess, String message, String data) {

        if (mListener == null) {
            return;
        }
        mListener.onLoginResult(isSuccess, message, data);
    }

    public static class TwitterRedirectUriReceiverActivity extends RedirectUriReceiverActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // A completed redirect carries a response and a denied or cancelled one carries an
            // exception; if neither is present, no callback fires.
            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(getIntent());
            AuthorizationException authException = AuthorizationException.fromIntent(getIntent());
            if (authException != null || authResponse != null) {
                if (authResponse != null) {
                    // createTokenExchangeRequest carries the code, redirect URI and code verifier
                    // of the original request to the token endpoint set in Login.
                    Debug.D(TAG, "Twitter Redirect Success.");
                    // 用获取到的code再次换取token
                    authService.performTokenRequest(authResponse.createTokenExchangeRequest(), (response, error) -> {
                        // Only the access token is forwarded; the rest of the token response is
                        // dropped.
                        if (response != null) {
                            Debug.D(TAG, "Twitter Login Success.");
                            ExecuteLoginCallback(true, "Twitter Login Success.", response.accessToken);
                        } else {
                            Debug.D(TAG, "Twitter Login Failed.error is:" + error.errorDescription);
                            ExecuteLoginCallback(false, "Twitter Login Failed.error is:" + error.errorDescription, "");
                        }
                    });
                } else {
                    Debug.D(TAG, "Twitter Login Failed.error is:" + authException.errorDescription);
                    ExecuteLoginCallback(false, "Twitter Login Failed.error is:" + authException.errorDescription, "");
                }

            }
        }
    }
}
