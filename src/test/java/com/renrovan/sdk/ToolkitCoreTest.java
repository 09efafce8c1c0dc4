/*
 * Checks small SDK utilities under Robolectric: advertising id lookup without Play Services, the
 * device unique id hash, VPN detection from network capabilities, foreground change listeners, the
 * web dialog, the full-screen web activity and the debug log listener. Each test builds its own
 * activity. The one static state shared across tests is the debug listener, which tearDown clears
 * so that a listener set by one test never receives another test's logs.
 */
package com.renrovan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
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
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ToolkitCoreTest {

    @After
    public void tearDown() {
        Debug.setDebugListener(null);
    }

    /**
     * Depth-first search that checks the view itself before its children in index order and
     * returns the first WebView found, or null; the web tests use it to reach the page a dialog or
     * activity created without depending on its layout.
     */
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

    @Test
    public void advertisingIdWithoutPlayServicesGivesEmptyOnTheGamesActivity() throws Exception {
        // Setting up the game activity is what gives the null-activity call below an activity to
        // use.
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AtomicReference<String> id = new AtomicReference<>();
        // A null activity falls back to Unity's current activity.
        AdvertisingId.loadAdvertisingId(null, id::set);
        // The id arrives through the callback after main-looper work and stays null until then, so
        // the loop polls for up to about 30 seconds.
        for (int i = 0; i < 3000 && id.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(game, UnityPlayer.currentActivity);
        // Without Play Services the callback gets an empty string rather than null, which is also
        // what ends the wait loop early.
        assertEquals("", id.get());
    }

    @Test
    public void uniqueIdIsTheUpperCaseMd5OfTheBuildDigitsAndNull() throws Exception {
        UniqueId uniqueId = new UniqueId();
        // Under Robolectric's build values the pseudo id comes out 15 characters long and starting
        // with 35.
        String pseudo = uniqueId.getPesudoUniqueID();
        assertEquals(15, pseudo.length());
        assertTrue(pseudo.startsWith("35"));
        // The expected id is the MD5 of the pseudo id with the literal text null appended.
        byte[] digest = MessageDigest.getInstance("MD5").digest((pseudo + "null").getBytes());
        // Signum 1 makes BigInteger read the digest as unsigned, and %032X pads with leading zeros
        // to 32 upper-case hex digits, so a digest that begins with zero bytes still yields full
        // length.
        String expected = String.format("%032X", new BigInteger(1, digest));
        Context context = Robolectric.buildActivity(Activity.class).get();
        assertEquals(expected, uniqueId.getUniqueID(context));
        // A null context gives a null Android id instead of throwing.
        assertNull(uniqueId.getAndroidID(null));
    }

    @Test
    public void vpnIsSeenOnlyWhenANetworkCarriesTheVpnTransport() {
        Context context = Robolectric.buildActivity(Activity.class).get();
        // No network reports VPN by default, and a null context is answered false instead of
        // throwing.
        assertFalse(TgsNetworkUtil.isVPNConnected(context));
        assertFalse(TgsNetworkUtil.isVPNConnected(null));

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // Attaching capabilities that carry TRANSPORT_VPN to the active network is what turns the
        // answer true.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        assertTrue(TgsNetworkUtil.isVPNConnected(context));
    }

    @Test
    public void foregroundChangesReachTheListenerUntilItIsRemoved() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        List<Boolean> changes = new ArrayList<>();
        OnForegroundChange listener = (isFront, activity) -> changes.add(isFront);
        ActivityLifecycle lifecycle = new ActivityLifecycle();
        // put returns the key the listener is stored under, here the name passed in, which remove
        // later takes.
        Object key = lifecycle.put("game", listener);
        assertEquals("game", key);

        // Across this line and the next exactly one true and then one false are recorded, so the
        // first pause and stop here report nothing, and only the return to the front and the
        // second stop do.
        game.pause().stop().restart().start().resume();
        game.pause().stop();
        assertEquals(Arrays.asList(true, false), changes);

        lifecycle.remove("game");
        game.restart().start().resume();
        // The count stays at 2 because the removed listener hears nothing when the activity comes
        // back.
        assertEquals(2, changes.size());
    }

    @Test
    public void webDialogLoadsWithHeadersReportsEachPageAndDismisses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> results = new ArrayList<>();
        TGSWebView webView = new TGSWebView();

        // A null args object and args with no URL both make load return false and report code
        // 2005, with "Arg json null" and "Load url invalid" respectively.
        assertFalse(webView.load(activity, null, null, null, (code, msg, args) -> results.add(code + " " + msg)));
        assertFalse(webView.load(activity, new WebLoadArgs(), null, null, (code, msg, args) -> results.add(code + " " + msg)));
        assertEquals("2005 Arg json null", results.get(0));
        assertEquals("2005 Load url invalid", results.get(1));
        results.clear();

        // With a URL, load returns true and shows a dialog whose WebView received both the URL and
        // the extra header map.
        assertTrue(webView.load(activity, new WebLoadArgs().setLoadUrl("https://example.com/a"),
                Collections.singletonMap("X-Game", "1"), null, (code, msg, args) -> results.add(code + " " + args)));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = findWebView(dialog.getWindow().getDecorView());
        assertEquals("https://example.com/a", shadowOf(page).getLastLoadedUrl());
        assertEquals("1", shadowOf(page).getLastAdditionalHttpHeaders().get("X-Game"));

        // Drives the page client directly: the first finished page reports 2001 with the args as
        // JSON, the override returns true and loads the new URL itself, and the second finish
        // reports a 2000 result.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/a");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/b"));
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://example.com/b");
        // The slashes in the URL appear escaped as the JSON text writes them.
        assertEquals("2001 {\"loadUrl\":\"https:\\/\\/example.com\\/a\"}", results.get(0));
        assertTrue(results.get(1).startsWith("2000 "));
        assertEquals("https://example.com/b", shadowOf(page).getLastLoadedUrl());

        webView.dismiss();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void fullScreenPageLoadsItsArgsOrFinishesWithoutThem() {
        // The args travel as their string form under WEB_ARGS.
        Intent intent = new Intent().putExtra(WebViewActivity.WEB_ARGS,
                new WebLoadArgs().setLoadUrl("https://example.com/shop").toString());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView page = findWebView(activity.getWindow().getDecorView());
        assertEquals("https://example.com/shop", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/next");
        // After a navigation the next load carries a Referer header with the fixed value checked
        // here.
        assertEquals("https://pay.shop.example", shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // A lone brace cannot be parsed as args, and the activity finishes during setup instead of
        // loading anything.
        WebViewActivity empty = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra(WebViewActivity.WEB_ARGS, "{"))
                .setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void debugLogsReachTheListenerAndNullMessagesAreDropped() {
        List<String> logs = new ArrayList<>();
        Debug.setDebugListener(logs::add);
        Debug.D("one");
        Debug.E("tag", "two");
        Debug.I(null, null);
        assertEquals(Arrays.asList("one", "two"), logs);
    }
}
