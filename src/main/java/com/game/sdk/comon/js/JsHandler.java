package com.game.sdk.comon.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.caldaza.gui.CaldaZaWebFragment;
import com.game.sdk.comon.utils.WvUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tab pages' bridge, "JsHandler" in the page: the page calls JsHandler.mobAppSDKexecute(name, data) and gets the
 * answer in its function mobAppSDKcallback(name, result), when it has one. Names: "mobGetError" ("1" when the SDK's
 * error page shows, else "0"), "mobGoBack" (back in the tab's own history; "1" when it went back) and "mobGetInfo"
 * (the page's title, url and tag as JSON). Other names answer "".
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
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                switch (name) {
                    case "mobGetError":
                        result = WvUtil.ERROR_PAGE_URL.equals(fragment.getUrl()) ? "1" : "0";
                        break;
                    case "mobGoBack":
                        result = fragment.canGoBack() ? "1" : "0";
                        if (fragment.canGoBack()) fragment.goBack();
                        break;
                    case "mobGetInfo":
                        try {
                            result = new JSONObject().put("title", fragment.getTitle()).put("url", fragment.getUrl())
                                    .put("tag", fragment.getWebViewTag()).toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                fragment.invokeJavascript("window.mobAppSDKcallback && mobAppSDKcallback("
                        + JSONObject.quote(name) + "," + JSONObject.quote(result) + ")");
            }
        });
    }
}
