package com.renrovan.sdk.pay;

/**
 * Callback for the end of payment SDK setup; code takes the values in SDKPayCode.
 */
public interface OnSDKPayInitFinish extends SDKPayCode {

    /**
     * 初始化支付 SDK 完成回调。
     *
     * @param code   错误码。
     * @param msg    错误信息。
     * @param result 参数。
     */
    void onSdkPayInitFinish(int code, String msg, String result);
}
