package com.renrovan.framework.channel.global.listener;

/**
 * Result of the email-code request that the game sends for the email screen; the game hands it in
 * through GlobalSDK.callGetCodeListener.
 */
public interface IGetCodeListener {
    /**
     * The error code and message are passed on just as the game reports them.
     */
    void onResult(boolean isSuccess, int errorCode, String message);
}
