/*
 * Connects a caller to the GameSdk login library through static calls whose outcomes all come back
 * on one FunTapInterface. initSDK must run first: it stores the activity and callback that login
 * and logout later reuse, initialises GameSdk and reports success at once. login marks a login as
 * in progress so that a close of the login UI can be told apart from a close after success. Result
 * codes are 0 for success and 1 for cancel, and -1 is declared for an unknown error.
 */
package com.renrovan.sdk.auth.funtap;

import android.app.Activity;

import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.listener.ILogoutListener;
import com.renrovan.sdk.debug.Debug;

public class FunTapLogin {

    private static Activity     mUnityActivity;
    public static FunTapInterface mInterface;
    private static String       TAG ="FunTapLogin";

    public interface FunTapResultCode{
        int FunTapResultCodeSuccess     = 0,
            FunTapResultCodeCancel      = 1,
            FunTapResultCodeUnKnowError = -1;
    }

    /**
     * True only between login starting and the login UI reporting success or close; onClose
     * reports a cancel only while it is true, so a close after success sends no second callback.
     */
    private static boolean isLogining = false;



    public static void initSDK(Activity activity, String appId, FunTapInterface callBack)
    {
        Debug.D(TAG,"initSDK: ");
        mUnityActivity = activity;
        mInterface = callBack;

        // Success is reported right after this call returns; nothing here waits for or checks an
        // init result.
        GameSdk.getInstance().init(mUnityActivity.getApplication(),appId);

        mInterface.initCallback(FunTapResultCode.FunTapResultCodeSuccess,"success") ;

    }



    public static void login()
    {
        Debug.D(TAG,"login: ");

        isLogining = true;

        GameSdk.getInstance().initSdk(mUnityActivity );

        GameSdk.getInstance().loginNative(mUnityActivity, new ILoginListener() {
            @Override
            public void onLoginSuccess() {
                isLogining = false;

                String accessToken = AuthenConfigs.getInstance().getAccessToken() ;
                // Concatenation turns the numeric account id into the string the callback expects.
                String accountId   = ""+GameConfigs.getInstance().getUser().getAccount().getAccountId();
                String userName    = GameConfigs.getInstance().getUser().getName();
                mInterface.loginCallback(FunTapResultCode.FunTapResultCodeSuccess,"success",accountId, accessToken );

            }

            @Override
            public void onRegisterSuccess(String s) {
            }

            @Override
            public void onClose() {
                if (isLogining) {
                    isLogining = false;
                    mInterface.loginCallback(FunTapResultCode.FunTapResultCodeCancel, "user canceled", "", "");
                }
            }
        });
    }

    public static void logout()
    {
        Debug.D(TAG,"logout: ");

        GameSdk.getInstance().logOut(mUnityActivity, new ILogoutListener() {
            @Override
            public void onLogoutSuccess() {
                mInterface.logoutCallback( FunTapResultCode.FunTapResultCodeSuccess,"success") ;

            }
        });
    }
}
