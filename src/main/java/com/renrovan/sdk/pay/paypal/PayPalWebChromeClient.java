package com.renrovan.sdk.pay.paypal;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.renrovan.sdk.debug.Debug;

/**
 * Chrome client of the PayPal page: the page's title becomes the activity's, and its console goes to the debug log.
 */
public class PayPalWebChromeClient extends WebChromeClient {

    private final Activity mActivity;

    public PayPalWebChromeClient(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceivedTitle(android.webkit.WebView view, String title) {
        // Runs on every title change of the page.
        mActivity.setTitle(title);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Debug.D("PayPal page: " + consoleMessage.message());
        // Returning true marks the message as handled, so the WebView logs it no further.
        return true;
    }
}
