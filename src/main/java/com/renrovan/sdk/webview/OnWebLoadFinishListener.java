package com.renrovan.sdk.webview;

/**
 * Receives load results from TGSWebView; webLoadArg is the args JSON text, or empty when none.
 */
public interface OnWebLoadFinishListener
{
    /**
     * @param code result code
     * @param msg message detail
     * @param webLoadArg WebLoadArgs
     */
    void onWebLoadFinish(int code, String msg, String webLoadArg);
}
