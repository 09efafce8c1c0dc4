/*
 * Callbacks for payment completion, URL scheme handling and load result.
 */
package com.renrovan.sdk.webview;

public interface TGSWebViewListener
{
    public void onPayComplete();
    public void onHandleUrlScheme(String scheme);
    public void loadResult(boolean ok, String err);
}
