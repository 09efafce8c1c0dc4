/*
 * Calls the toolkit's core utilities one after another on the game activity and prints what each
 * returns or reports, with SDK log lines routed to standard output first. Async results are
 * awaited with waitFor, and foreground tracking is observed by driving the game activity's
 * lifecycle. The web page dialog and WebViewActivity are found through Robolectric's shadows,
 * since nothing here is rendered.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.findWebView;
import static com.caldaza.example.Play.say;
import static com.caldaza.example.Play.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.renrovan.sdk.activity.ActivityLifecycle;
import com.renrovan.sdk.activity.OnForegroundChange;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.device.UniqueId;
import com.renrovan.sdk.google.ads.AdvertisingId;
import com.renrovan.sdk.utils.TgsNetworkUtil;
import com.renrovan.sdk.webview.TGSWebView;
import com.renrovan.sdk.webview.WebLoadArgs;
import com.renrovan.sdk.webview.WebViewActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK toolkit's core: advertising id, unique id, VPN check, foreground tracking, web pages, debug log. */
class ToolkitScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        // Set first so that the SDK's debug messages from the steps below print as [sdk log]
        // lines.
        Debug.setDebugListener(message -> System.out.println("[sdk log] " + message));

        AtomicBoolean loaded = new AtomicBoolean();
        AdvertisingId.loadAdvertisingId(activity, id -> {
            say("onAdvertisingIdLoad(\"" + id + "\")");
            loaded.set(true);
        });
        // Waits up to about 30 seconds for the id callback.
        waitFor(loaded);

        UniqueId uniqueId = new UniqueId();
        say("getUniqueID = " + uniqueId.getUniqueID(activity));
        say("getAndroidID = " + uniqueId.getAndroidID(activity));
        say("isVPNConnected = " + TgsNetworkUtil.isVPNConnected(activity));

        ActivityLifecycle lifecycle = new ActivityLifecycle(activity);
        OnForegroundChange onChange = (isFront, changed) ->
                say("OnForegroundChanged(" + isFront + ", " + changed.getClass().getSimpleName() + ")");
        lifecycle.put(onChange);
        say("the game goes to the background and comes back");
        // Two trips to the background and back; the listener is added just before and removed just
        // after, so only these transitions are reported.
        game.pause().stop().restart().start().resume();
        game.pause().stop();
        game.restart().start().resume();
        lifecycle.remove(onChange);

        TGSWebView webView = new TGSWebView();
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Game", "example");
        boolean ok = webView.load(activity, new WebLoadArgs().setLoadUrl("https://example.com/notice").setTitle("Notice"),
                headers, (view, window) -> say("onWebViewSetting(" + view.getClass().getSimpleName() + ")"),
                (code, msg, args) -> say("onWebLoadFinish(" + code + ", \"" + msg + "\", " + args + ")"));
        say("TGSWebView.load = " + ok);
        // Takes the most recent dialog Robolectric saw, which has to be the one load just showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = findWebView(dialog.getWindow().getDecorView());
        say("dialog showing = " + dialog.isShowing() + ", page = " + shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView renders nothing: the game reports the page as finished, as the renderer would.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/notice");
        // The next line checks that dismiss closed the dialog.
        webView.dismiss();
        say("dialog showing after dismiss = " + dialog.isShowing());

        Intent intent = new Intent(activity, WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_ARGS, new WebLoadArgs().setLoadUrl("https://example.com/shop").toString());
        // Robolectric launches nothing, so the intent is read back from the shadow and the
        // activity is built and set up from it.
        activity.startActivity(intent);
        Intent started = shadowOf(activity).getNextStartedActivity();
        WebViewActivity full = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView fullPage = findWebView(full.getWindow().getDecorView());
        say("WebViewActivity loaded " + shadowOf(fullPage).getLastLoadedUrl() + ", finishing = " + full.isFinishing());
    }
}
