/*
 * Shows a web page inside a dialog created on the caller's activity and reports the outcome
 * through OnWebLoadFinishListener. The load method checks its arguments, moves itself to the main
 * thread if needed, then builds the WebView and dialog. Link clicks are intercepted and recorded
 * in a shared Result, which is reported when a page finishes loading. mDialog tracks the dialog
 * currently shown, so that dismiss can close it.
 */
package com.renrovan.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrovan.sdk.core.Codes;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.utils.Utils;

import java.util.Map;

public class TGSWebView
{
    /**
     * A mutable holder shared between the URL override hook and the page-finished hook. It lets
     * the outcome of an intercepted link reach the later finish report.
     */
    private static final class Result
    {
        public int mCode;
        public String mMessage;

        public Result(int code, String message)
        {
            setResult(code, message);
        }

        public void setResult(int code, String message)
        {
            this.mCode = code;
            this.mMessage = message;
        }
    }

    public interface OnWebViewSetting
    {
        void onWebViewSetting(WebView webView, Window window);
    }

    /**
     * Holds the most recently shown dialog. The dialog's own dismiss listener sets it back to
     * null.
     */
    private Dialog mDialog;

    ////////////////////////////APIs////////////////////////////////////

    public boolean load(Activity activity, WebLoadArgs webLoadArgs,
                        Map<String, String> addtionalHttpHeaders,
                        OnWebViewSetting webViewSetting, OnWebLoadFinishListener onWebLoadFinishListener)
    {
        // Public callers always start with tryUiThread set, so the work can be moved to the main
        // thread when needed.
        return load(activity, webLoadArgs, addtionalHttpHeaders, webViewSetting, onWebLoadFinishListener, true);
    }

    /**
     * Argument checks and their listener reports run on the caller's thread. Everything after the
     * thread hop runs on the main thread. When a hop happens, the return value is only whether the
     * Runnable was posted.
     */
    private boolean load(final Activity activity, final WebLoadArgs argsJson,
                         final Map<String, String> headers, final OnWebViewSetting onWebViewSetting,
                         final OnWebLoadFinishListener onWebLoadFinishListener, boolean tryUiThread)
    {
        boolean ok = true;

        do {
            if (argsJson == null) {
                ok = false;
                Debug.D("Fail load tgs web view while arg json null.");
                // A bad argument is reported to the listener synchronously.
                notifyListener(Codes.CODE_ARGS_INVALID, "Arg json null", argsJson, onWebLoadFinishListener);
                break;
            }

            if (activity == null) {
                ok = false;
                Debug.D("Fail load tgs web view while arg activity null.");
                notifyListener(Codes.CODE_ARGS_INVALID, "Arg activity null", argsJson, onWebLoadFinishListener);
                break;
            }

            final String loadUrl = argsJson != null ? argsJson.getLoadUrl() : null;
            if (loadUrl == null || loadUrl.length() <= 0) {
                ok = false;
                Debug.D("To end finish web view activity while load url invalid.");
                notifyListener(Codes.CODE_ARGS_INVALID, "Load url invalid", argsJson, onWebLoadFinishListener);
                break;
            }

            // A WebView and a Dialog have to be created on the main thread. The posted call passes
            // false, so it cannot post again.
            if (tryUiThread) {
                boolean isUiThread = Utils.isUiThread();
                if (!isUiThread) {
                    Handler h = new Handler(Looper.getMainLooper());
                    ok = h.post(new Runnable() {
                        @Override
                        public void run() {
                            load(activity, argsJson, headers, onWebViewSetting, onWebLoadFinishListener, false);
                        }
                    });
                    break;
                }
            }

            final WebView webView = new WebView(activity);

            // Each load replaces mDialog. A dialog that is still showing from an earlier load
            // stays open but is no longer tracked.
            final Dialog dialog = mDialog = new Dialog(activity);

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // The identity check stops an older dialog's late dismiss from clearing the
                    // reference to a newer dialog.
                    if (mDialog != null && mDialog == dialog) {
                        mDialog = null;
                    }

                }
            });

            String title = argsJson.getTitle();
            // A null title hides the title bar. The window feature request has to come before
            // setContentView below.
            if (title == null) {
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            } else {
                dialog.setTitle(title);
            }

            WebSettings webSettings = webView.getSettings();

            if (webSettings != null) {
                webSettings.setJavaScriptEnabled(true);
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            }

            Debug.D("Load web in android web view.loadUrl=" + loadUrl);

            // Stays CODE_FAIL with a null message unless a link is intercepted before the page
            // finishes.
            final Result result = new Result(Codes.CODE_FAIL, null);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Debug.D("Finish load web in android web view.");
                    // The listener sees whatever the shared Result holds at this moment, with a
                    // null message turned into an empty string by notifyListener.
                    notifyListener(result.mCode, result.mMessage, argsJson, onWebLoadFinishListener);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        do {
                            if (url == null || url.length() <= 0) {
                                result.setResult(Codes.CODE_FAIL, "Load url override invalid.");
                                break;
                            }

                            Uri uri = Uri.parse(url);
                            String scheme = uri.getScheme();

                            // Web links are reloaded in this WebView with the caller's headers, so
                            // followed links carry them too. Other schemes are handed to the
                            // system as an ACTION_VIEW intent.
                            if (scheme.equals("http") || scheme.equals("https")) {
                                view.loadUrl(url, headers);
                                result.setResult(Codes.CODE_SUCCEED, "Load succeed.");
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                try {
                                    activity.startActivity(intent);
                                    result.setResult(Codes.CODE_SUCCEED, "Load succeed.");
                                } catch (Exception e) {
                                    Debug.D("Exception start android system web browser while load exception.e=" + e);
                                    // A failed hand-off is recorded as code 2006 with the
                                    // exception text.
                                    result.setResult(2006, "Load exception.e=" + e);
                                }
                            }
                        } while (false);

                    } catch (Exception e) {
                        Debug.D("Exception override android web view url loading." + e);
                        result.setResult(Codes.CODE_FAIL, "Url override exception.e=" + e);
                        e.printStackTrace();
                    }
                    // Returning true in every case stops the WebView from loading the URL by
                    // itself, since the branches above have already dealt with it.
                    return true;
                }
            });

            webView.loadUrl(loadUrl, headers);

            dialog.setContentView(webView);

            // The callback runs after the content is set and before show, so it can adjust the
            // WebView and the dialog window before anything is visible.
            if (onWebViewSetting != null) {
                onWebViewSetting.onWebViewSetting(webView, dialog.getWindow());
            }

            dialog.show();

            Debug.D("Show web in android web view.");
        } while (false);

        return ok;
    }

    /**
     * Closes the tracked dialog if there is one. The dialog's dismiss listener then clears
     * mDialog.
     */
    public boolean dismiss()
    {
        boolean ok = false;

        do {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        } while (false);

        return ok;
    }

    ///////////////////////////internals///////////////////////////

    private void notifyListener(int code, String msg, WebLoadArgs argsJson, OnWebLoadFinishListener onWebLoadFinishListener)
    {
        // Null msg and args are sent as empty strings. Otherwise the args are sent as their
        // toString form.
        if (onWebLoadFinishListener != null) {
            onWebLoadFinishListener.onWebLoadFinish(code, msg != null ? msg : "", argsJson != null ? argsJson.toString() : "");
        }
    }
}
