/*
 * A full-screen activity that shows a web page. The page comes from JSON load arguments passed in
 * the WEB_ARGS intent extra. Missing, unparsable or URL-less arguments make the activity finish at
 * once. Clicked http and https links reload in place with an extra Referer header, and other
 * schemes open through the system.
 */
package com.renrovan.sdk.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrovan.sdk.debug.Debug;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class WebViewActivity extends Activity {

    public static final String WEB_ARGS = "webArgs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The extra is expected to be WebLoadArgs JSON text. A parse failure leaves webArgs null
        // and falls into the finish path below.
        String webArgsRaw = intent != null ? intent.getStringExtra(WEB_ARGS) : null;

        WebLoadArgs webArgs = null;
        if (webArgsRaw != null) {
            try {
                webArgs = new WebLoadArgs(webArgsRaw);
            } catch (JSONException e) {
                Debug.D("Exception parse web view args in activity.e=" + e);
                e.printStackTrace();
            }
        }

        String loadUrl = webArgs != null ? webArgs.getLoadUrl() : null;

        // Without a usable URL there is nothing to show, so the activity closes before any view is
        // created.
        if (loadUrl == null || loadUrl.length() <= 0) {
            Debug.D("To end finish web view activity while load url invalid.");
            finish();
            return;
        }

        WebView webView = new WebView(this);

        WebSettings webSettings = webView.getSettings();

        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    do {
                        if (TextUtils.isEmpty(url)) {
                            break;
                        }

                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();

                        // A URL without a scheme makes scheme null. The resulting exception is
                        // caught below, which only prints it.
                        if (scheme.equals("http") || scheme.equals("https")) {

                            // 특정한 http refer를 붙여준다.
                            Map<String, String> extraHeaders = new HashMap<>();
                            extraHeaders.put("Referer", "https://pay.shop.example");

                            view.loadUrl(url, extraHeaders);

                        } else {
                            // Non-web schemes are passed to whichever app handles them. If
                            // startActivity fails, the catch below only prints the exception.
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    } while (false);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true keeps the WebView from loading the URL itself, because the
                // branches above already did.
                return true;
            }
        });

        // The first page is loaded without the extra Referer header. Only links followed from it
        // get the header.
        webView.loadUrl(loadUrl);

        setContentView(webView);
    }

    /**
     * Holds a WebViewClient supplied at construction in a final public field.
     */
    public static class WebViewListener
    {
        public final WebViewClient mWebViewClient;

        public WebViewListener(WebViewClient webViewClient)
        {
            this.mWebViewClient = webViewClient;
        }
    }
}
