package com.game.sdk.comon.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.caldaza.gui.CaldaZaWebFragment;
import com.game.sdk.comon.utils.WvUtil;

import org.json.JSONObject;

/**
 * The tab pages' bridge, "JsHandler" in the page: the page calls JsHandler.mobAppSDKexecute(name, data) and gets the
 * answer in its function mobAppSDKcallback(name, result), when it has one. Names: "mobGetError" ("1" when the SDK's
 * error page shows, else "0"). Other names answer "".
 */
public class JsHandler {
    private final Activity activity;
    private final CaldaZaWebFragment fragment;

    public JsHandler(Activity activity, CaldaZaWebFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void mobAppSDKexecute(final String name, final String data) {
        // JavascriptInterface calls arrive on a WebView background thread, so the fragment and its
        // WebView are used on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                switch (name) {
                    case "mobGetError":
                        result = WvUtil.ERROR_PAGE_URL.equals(fragment.getUrl()) ? "1" : "0";
                        break;
                }
                // JSONObject.quote turns both values into JS string literals. The window check
                // skips pages that lack the callback.
                fragment.invokeJavascript("window.mobAppSDKcallback && mobAppSDKcallback("
                        + JSONObject.quote(name) + "," + JSONObject.quote(result) + ")");
            }
        });
    }
}
