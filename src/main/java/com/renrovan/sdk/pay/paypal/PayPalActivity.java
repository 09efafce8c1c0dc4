/*
 * Runs a purchase inside a WebView: the product JSON text arrives as an intent extra. The view
 * loads a bundled payment page, or, in debuggable builds only, a readable non-empty file on
 * external storage. Once a page finishes loading, the raw JSON is handed to the page's buyItem
 * function. The page reports back through the "android" JavaScript bridge into onApproved, which
 * forwards the result to the listener registered statically through setPaypalPurchaseListener and
 * then finishes the activity. The listener therefore has to be registered before the page
 * approves, and onDestroy clears it.
 */
package com.renrovan.sdk.pay.paypal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;

import java.io.File;

public class PayPalActivity extends Activity {

    /**
     * Created only when the client id is non-empty and stays null otherwise, which is why
     * onDestroy checks it before tearing it down.
     */
    private WebView mWebView = null;

    /**
     * Intent extra key; its value is parsed here and is also inserted unchanged into the
     * javascript:buyItem(...) call.
     */
    public static final String PRODUCT_JSON = "productJson";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String stringProductJson;
        // A missing intent leaves the text null, and it then goes through the same parse check as
        // a bad extra.
        Intent intent = getIntent();
        if (null != intent) {
            stringProductJson = intent.getStringExtra(PRODUCT_JSON);
        } else {
            stringProductJson = null;
        }

        Debug.D("Create paypal activity."+hashCode());

        Json productJson = Json.json(stringProductJson);
        // Without a parsed object the activity finishes before any content view is set.
        if (null == productJson) {
            Debug.D("Fail create paypal activity while product json invalid.");
            finish();
            return;
        }

        String clientId = productJson.optString("clientId");
        productJson.optString("secret");

        // Only the presence of the client id is checked here; its value reaches the page only as
        // part of the JSON text.
        if (null != clientId && (clientId.length() > 0)) {
            mWebView = new WebView(this);

            File debugFile = new File("/sdcard/paypal.html");
            // The manifest's debuggable bit controls both the external-file override below and
            // remote WebView debugging.
            boolean debuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
            try {
                // All four conditions must hold; for example, a zero-length file fails the length
                // test and the bundled asset is loaded instead.
                if (debuggable&&(debugFile.exists())&&(debugFile.length()>0)&&debugFile.canRead()) {
                    Debug.D("Load paypal debug html."+debugFile);
                    mWebView.loadUrl(debugFile.getAbsolutePath());
                } else {
                    mWebView.loadUrl("file:///android_asset/paypal.html");
                }
            } catch (Exception e) {
                Debug.D("Exception load paypal html.e="+e);
                e.printStackTrace();
                finish();
                return;
            }

            WebSettings webSettings = mWebView.getSettings();
            // start set webView setting //
            webSettings.setSavePassword(true);// 设置存储密码。
            // 设置启用或禁用文件访问。
            webSettings.setAllowFileAccess(true);
            // 设置启用或禁用内容 URL 访问。
            webSettings.setAllowContentAccess(true);
            // 布局算法。
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // 以概览模式加载页面
            webSettings.setLoadWithOverviewMode(true);
            // 支持缩放
            webSettings.setSupportZoom(true);
            // 可以打开window
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 是否支持窗口视图
            webSettings.setUseWideViewPort(true);
            // 内置缩放控制
            webSettings.setBuiltInZoomControls(false);
            // 设置加载图像
            webSettings.setLoadsImagesAutomatically(true);
            // 启用或禁用 DOM 存储 API的 API。
            webSettings.setDomStorageEnabled(true);
            // 设置编码格式
            webSettings.setDefaultTextEncodingName("UTF-8");
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            WebView.setWebContentsDebuggingEnabled(debuggable);
            // JavaScript must be on for both the buyItem call and the bridge below to run.
            webSettings.setJavaScriptEnabled(true);

            // Exposes this activity's @JavascriptInterface methods to the page as window.android.
            mWebView.addJavascriptInterface(this,"android");

            final WebView webView = mWebView;
            mWebView.setWebViewClient(new WebViewClient() {
                // Always returns true, so the WebView never navigates by itself. Asset URLs are
                // reloaded here explicitly, and any other URL goes to an external ACTION_VIEW
                // handler, with a failure only logged.
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Only the payment page stays in this view, which carries the bridge; other pages open outside.
                    if (url.startsWith("file:///android_asset/")) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            Debug.D("Exception open paypal page link outside.e=" + e);
                        }
                    }
                    return true;
                }

                // This fires after each load in this view, including asset links reloaded above,
                // so buyItem is invoked again each time.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Start the purchase in the page once it has loaded
                    webView.loadUrl("javascript:buyItem(" + stringProductJson + ")");
                }
            });

            mWebView.setWebChromeClient(new PayPalWebChromeClient(this));

            setContentView(mWebView);

            Debug.D("Created paypal activity."+hashCode());
        } else {
            Debug.D("Fail create paypal activity while client id invalid.");
            finish();
            return;
        }
    }

    /**
     * WebView calls bridge methods off the main thread. If no listener is registered, the result
     * is only logged and the activity stays open.
     */
    @JavascriptInterface
    public void onApproved(boolean isOK, String status, String orderId, String productJson) {
        Debug.D("JavascriptInterface paypal onApproved "+isOK+" "+status+" "+productJson+" "+orderId);
        PaypalPurchaseListener listener = null;
        if (null != mPaypalPurchaseListenerPack) {
            listener = mPaypalPurchaseListenerPack.mPaypalPurchaseListener;
        }
        if (null != listener) {
            listener.OnFinish(isOK,status,orderId,productJson);

            Debug.D("To finish paypal activity while buy approved.");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The field is cleared first so no later code sees a destroyed view; the view is detached
        // from its parent before destroy().
        WebView wv = mWebView;
        mWebView = null;

        if (null != wv) {
            wv.removeAllViews();

            ViewParent parent = wv.getParent();
            if ((null != parent) && (parent instanceof  ViewGroup)) {
                ((ViewGroup) parent).removeView(wv);
            }
            wv.destroy();
        }

        Debug.D("Destroyed paypal activity."+hashCode());

        // Because the registration is static, clearing it means the next purchase must register a
        // listener again.
        mPaypalPurchaseListenerPack = null;
    }

    private void toast(String s) {
        // Shows a short toast only for non-null, non-empty text.
        if ((null != s)&&(s.length() > 0)) {
            Toast.makeText(this, "" + s, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pairs the listener with the customRandomId read from the product JSON at registration time.
     */
    private static class PaypalPurchaseListenerPack {

        private final PaypalPurchaseListener mPaypalPurchaseListener;
        private final String mCustomRandomId;

        PaypalPurchaseListenerPack(String customRandomId, PaypalPurchaseListener listener) {
            mPaypalPurchaseListener = listener;
            mCustomRandomId = customRandomId;
        }

    }

    /**
     * Static, so it can be set before any activity instance exists; one registration is shared by
     * all instances.
     */
    private static PaypalPurchaseListenerPack mPaypalPurchaseListenerPack;

    /**
     * Always drops the previous registration first. Passing a null listener therefore just clears
     * it, and a later onApproved will neither notify anyone nor finish the activity.
     */
    public static void setPaypalPurchaseListener(Json productJson,PaypalPurchaseListener listener) {
        mPaypalPurchaseListenerPack = null;

        if (null != listener) {
            // Stays null when no product JSON is given.
            String customRandomId = null;
            if (null != productJson) {
                customRandomId = productJson.optString("customRandomId");
            }
            mPaypalPurchaseListenerPack = new PaypalPurchaseListenerPack(customRandomId,listener);
        }
    }

}
