/*
 * Static entry point for VK login. initSDK stores the host activity and listener, login opens
 * TgsVKLoginActivity, which reports back through mInterface, and logout only tells the listener it
 * succeeded.
 */
package com.renrovan.sdk.auth.vk;

import android.app.Activity;
import android.content.Intent;

import com.renrovan.sdk.debug.Debug;

public class VKLogin {
    private static Activity mUnityActivity = null;
    private static String TAG = "VKLogin";
    public static  interface VKResultCode {
        public static int VKResultCodeSuccess = 0;
        public static int VKResultCodeCancel = 1;
        public static int VKResultCodeUnKnowError = -1;
    }
    /**
     * Reports success to the listener at once. It must run before login, which starts the activity
     * from the stored host and needs it set.
     */
    public static void initSDK(Activity sActivity, VKLoginInterface vkLoginInterface) {
        Debug.D(TAG, "initSDK: ");
        mUnityActivity = sActivity;
        mInterface = vkLoginInterface;
        vkLoginInterface.initCallback(VKResultCode.VKResultCodeSuccess,"success");
    }
    public static void login() {
        Debug.D(TAG, "login: ");

        // jump to TgsVKLoginActivity
        Intent intent = new Intent(mUnityActivity, TgsVKLoginActivity.class);
        mUnityActivity.startActivity(intent);

    }

    public static void logout() {
        Debug.D(TAG, "logout: ");
        mInterface.logoutCallback(VKResultCode.VKResultCodeSuccess,"success");
    }

    public static VKLoginInterface mInterface;

}
