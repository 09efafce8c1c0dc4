/*
 * Runs the VK ID sign-in flow in its own activity and reports the outcome through the listener
 * stored in VKLogin.mInterface. onCreate builds a VKID client and a callback, then starts
 * authorization at once. Each callback outcome maps to one VKLogin.VKResultCode and ends with
 * finish(), so the activity lives for a single attempt. Every report is skipped when no listener
 * has been set, but the activity still closes.
 */
package com.renrovan.sdk.auth.vk;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.renrovan.sdk.debug.Debug;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.auth.VKIDAuthParams;

public class TgsVKLoginActivity extends AppCompatActivity {
    static String TAG = "TgsVKLoginActivity";
    /**
     * Static, so each onCreate replaces the client and callback left by any earlier instance.
     */
    private static VKID vkid;
    private static VKID.AuthCallback vkAuthCallback;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.D(TAG, "onCreate: ");
        vkid = new VKID(this);

        vkAuthCallback = new VKID.AuthCallback() {
            @Override
            public void onSuccess(AccessToken token) {
                Debug.D(TAG, "login success.");

                String accessToken = token.getToken();
                String userId = token.getUserID() + "";
                // Success is reported only for a non-empty token; a token of "" gives the -1 error
                // code with empty user id and token. The user id becomes text by string
                // concatenation.
                if (!TextUtils.isEmpty(accessToken)) {
                    if (VKLogin.mInterface != null) {
                        VKLogin.mInterface.loginCallback(VKLogin.VKResultCode.VKResultCodeSuccess, "success", userId, accessToken);
                    }
                } else {
                    if (VKLogin.mInterface != null) {
                        VKLogin.mInterface.loginCallback(VKLogin.VKResultCode.VKResultCodeUnKnowError, "vk login failed,accessToken is empty", "", "");
                    }
                }
                // Closes whether or not a listener exists, so a caller gets at most one callback
                // per launch.
                finish();
            }

            @Override
            public void onFail(VKIDAuthFail fail) {
                // A user cancel maps to code 1; every other failure maps to -1 with the library's
                // description appended to the message.
                if (fail instanceof VKIDAuthFail.Canceled) {
                    /**
                     * 用户取消登录
                     */
                    Debug.D(TAG, "login failed.user canceled");
                    if (VKLogin.mInterface != null) {
                        VKLogin.mInterface.loginCallback(VKLogin.VKResultCode.VKResultCodeCancel, "vk login canceled", "", "");
                    }
                } else {
                    /**
                     * vk 登录失败
                     */
                    String error = fail.getDescription();
                    // A missing description falls back to fixed text, so the message never ends in
                    // "null".
                    if (error == null) {
                        error = "unknow error";
                    }
                    Debug.D(TAG, "login failed.error is " + error);
                    if (VKLogin.mInterface != null) {
                        VKLogin.mInterface.loginCallback(VKLogin.VKResultCode.VKResultCodeUnKnowError, "vk login failed," + error, "", "");
                    }
                }
                finish();
            }
        };

        // Default auth params; this activity hosts the VK flow and receives the callback built
        // above.
        vkid.authorize(TgsVKLoginActivity.this, vkAuthCallback, new VKIDAuthParams.Builder()
                .build());

    }
}
