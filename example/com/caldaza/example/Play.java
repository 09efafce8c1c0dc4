package com.caldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** The game's session for the scenario that Host names; run by Host, not by the test suite. */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private ActivityController<GameActivity> game;

    @Test
    public void play() throws Exception {
        game = Robolectric.buildActivity(GameActivity.class).setup();
        String scenario = System.getProperty("example.scenario", "toolkit");
        switch (scenario) {
            case "toolkit":
                toolkit(game.get());
                break;
            default:
                throw new IllegalArgumentException("unknown scenario " + scenario);
        }
    }

    static void say(String line) {
        System.out.println("[game] " + line);
    }

    /** Runs the main looper until the flag is set, as the game's frames would. */
    static void waitFor(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void toolkit(GameActivity activity) throws Exception {
        Debug.setDebugListener(message -> System.out.println("[sdk log] " + message));

        AtomicBoolean loaded = new AtomicBoolean();
        AdvertisingId.loadAdvertisingId(activity, id -> {
            say("onAdvertisingIdLoad(\"" + id + "\")");
            loaded.set(true);
        });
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = findWebView(dialog.getWindow().getDecorView());
        say("dialog showing = " + dialog.isShowing() + ", page = " + shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView renders nothing: the game reports the page as finished, as the renderer would.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/notice");
        webView.dismiss();
        say("dialog showing after dismiss = " + dialog.isShowing());

        Intent intent = new Intent(activity, WebViewActivity.class)
                .putExtra(WebViewActivity.WEB_ARGS, new WebLoadArgs().setLoadUrl("https://example.com/shop").toString());
        activity.startActivity(intent);
        Intent started = shadowOf(activity).getNextStartedActivity();
        WebViewActivity full = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        WebView fullPage = findWebView(full.getWindow().getDecorView());
        say("WebViewActivity loaded " + shadowOf(fullPage).getLastLoadedUrl() + ", finishing = " + full.isFinishing());
    }
}
