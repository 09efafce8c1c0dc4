/*
 * Receives initialization and login outcomes as a success flag, message and data.
 */
package com.renrovan.sdk.auth.twitter;

public interface TGSTwitterLoginListener {

    //初始化回调
    void onInitResult(boolean isSuccess,String message, String data);

    //登录回调
    void onLoginResult(boolean isSuccess,String message, String data);

}
