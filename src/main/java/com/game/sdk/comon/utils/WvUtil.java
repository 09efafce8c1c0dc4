package com.game.sdk.comon.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.caldaza.R;

/** The page a tab shows when its page failed to load. */
public class WvUtil {
    /** The address the error page shows under: CaldaZaWebFragment.reload sees it and loads the failed page again. */
    public static final String ERROR_PAGE_URL = "data:text/html;charset=utf-8;base64,";

    public static void showErrorPage(Context context, WebView webView, String url) {
        // Each text is HTML-escaped, so the failed URL can't add markup. A null URL shows as
        // "null".
        String html = "<html><body style=\"background:#000;color:#fff;text-align:center;padding-top:40px\"><h3>"
                + TextUtils.htmlEncode(context.getString(R.string.wv_error_title)) + "</h3><p>"
                + TextUtils.htmlEncode(context.getString(R.string.wv_error_message)) + "</p><p style=\"color:#999\">"
                + TextUtils.htmlEncode(String.valueOf(url)) + "</p></body></html>";
        // ERROR_PAGE_URL is passed as the history address, which is the value the reload check
        // compares against.
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", ERROR_PAGE_URL);
    }
}
