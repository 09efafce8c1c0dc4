/*
 * Drives the game SDK's web dashboard against a local GameServer. After registering and saving a
 * character, it opens the dashboard, taps a menu row and a tab, and closes it. It then follows the
 * overlay-permission prompt to the floating button, reopens the dashboard from there and closes it
 * with Back. Last, it sends a signed and an unsigned POST and a two-image upload. Every
 * asynchronous step is awaited with GameScenario.waitUntil, which advances the main looper, and
 * show replays on the shadow WebView the callbacks a loaded page would produce.
 */
package com.caldaza.example;

import static com.caldaza.example.GameScenario.submit;
import static com.caldaza.example.GameScenario.waitUntil;
import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.caldaza.R;
import com.caldaza.api.PostTask;
import com.caldaza.api.UploadListBitmapTask;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.gui.dialog.CaldaZaDashboardNewDialog;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.view.CustomFloatView;
import com.game.sdk.server.GameServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/** The dashboard of web pages: log in, open it, tap a menu entry and a tab, close it; the floating button; POST and upload. */
class DashboardScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        GameServer server = new GameServer(0);
        // The base domain is assigned before init and login, so the SDK's calls built on it reach
        // the local server. The field is static, so it stays set after this scenario ends.
        Constants.BASE_URL_DOMAIN = server.url();
        say("game server stand-in at " + server.url());
        GameSdk sdk = GameSdk.getInstance();
        sdk.init(activity.getApplication(), "demo-app");
        sdk.initSdk(activity);
        AtomicBoolean loggedIn = new AtomicBoolean();
        sdk.loginNative(activity, new ILoginListener() {
            public void onLoginSuccess() {
                say("onLoginSuccess");
                loggedIn.set(true);
            }

            public void onRegisterSuccess(String userName) {
            }

            public void onClose() {
            }
        });
        // Tapping register in the login dialog is expected to end in onLoginSuccess, which sets
        // the flag awaited next.
        submit(activity, "player1", "secret1", R.id.btn_register);
        waitUntil(loggedIn::get);
        AtomicBoolean saved = new AtomicBoolean();
        sdk.saveCharactor(activity, "hero-7", "s1", () -> saved.set(true));
        waitUntil(saved::get);
        sdk.onBackPressed();
        say("saveCharactor onSuccess (hero-7 on s1), popup page closed");
        // Prints every local broadcast with this action along with its category extra, so that
        // dashboard taps that post one show up in the log.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                say("local broadcast com.caldaza.broadcast: category " + intent.getStringExtra("category"));
            }
        }, new IntentFilter("com.caldaza.broadcast"));

        say("--- GameSdk.dashboardNew() ---");
        sdk.dashboardNew();
        DialogFragment dash = waitForDashboard(activity);
        RecyclerView menu = dash.getView().findViewById(R.id.recycleview_menu);
        show(dash);
        View news = row(menu, "News");
        say("player taps the menu entry News");
        // The tap goes through the RecyclerView's touch dispatch rather than performClick, because
        // the menu reacts through its touch listener. The wait then runs the looper until the row
        // is marked selected.
        tap(menu, news);
        waitUntil(() -> news.isSelected());
        show(dash);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dash.getView().findViewById(R.id.pager_title_strip)).getChildAt(0);
        say("player taps the tab " + ((TextView) tabs.getChildAt(0)).getText());
        tabs.getChildAt(0).performClick();
        waitUntil(() -> true);
        show(dash);
        say("player taps X");
        dash.getView().findViewById(R.id.btn_close).performClick();
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG) == null);
        // Closing leaves an overlay-permission prompt: a DialogFragment tagged
        // DrawOverAppsFragment whose message and positive button text are read from its
        // AlertDialog.
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DrawOverAppsFragment");
        say("dashboard closed; the floating button asks for the overlay permission: \""
                + ((TextView) ask.getDialog().findViewById(android.R.id.message)).getText() + "\"");
        say("player taps " + ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getText());
        ((AlertDialog) ask.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        say("started for result: " + settings.getAction() + " " + settings.getData());

        say("--- floating button (player granted the overlay permission and came back) ---");
        // Granting the permission before delivering the result makes the return look like a player
        // who allowed overlays. receiveResult routes the result through
        // GameActivity.onActivityResult to GameSdk, after which the started service is read.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        say("started service " + started.getComponent().getClassName());
        // The service is built from the recorded intent and created by hand, because Robolectric
        // only records started services. The shadow of its window manager lists the views added to
        // it, and the newest of these is the floating button.
        CustomFloatView floatView = Robolectric.buildService(CustomFloatView.class, started).create().get();
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(floatView.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View button = overlays.get(overlays.size() - 1);
        say("player taps the floating button \"" + ((TextView) button).getText() + "\"");
        button.performClick();
        dash = waitForDashboard(activity);
        // Reopening the dashboard should stop the floating service; this is checked by comparing
        // the class of the next stopped service.
        say("dashboard open again; floating button stopped: "
                + CustomFloatView.class.getName().equals(shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName()));
        say("player presses Back");
        dash.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG) == null);
        say("dashboard closed");

        say("--- PostTask and UploadListBitmapTask ---");
        HashMap<String, String> form = new HashMap<>();
        form.put("code", "WELCOME");
        // The same gift-code form is posted with signed set to true and then to false. Each pass
        // has its own answer reference, and a failure is stored as text too, so the wait ends on
        // either outcome.
        for (boolean signed : new boolean[]{true, false}) {
            AtomicReference<String> answer = new AtomicReference<>();
            new PostTask(server.url() + "/web/giftcode", form, signed, new PostTask.Callback() {
                public void onSuccess(String result) {
                    answer.set(result);
                }

                public void onFailure(Throwable t) {
                    answer.set("onFailure " + t);
                }
            }).execute();
            waitUntil(() -> answer.get() != null);
            say((signed ? "signed" : "plain") + " POST onSuccess: " + answer.get());
        }
        // Two blank ARGB bitmaps, 48 by 32 and 16 by 16, make a small upload. The callback records
        // success or failure alike, so the wait ends either way.
        ArrayList<Bitmap> shots = new ArrayList<>();
        shots.add(Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888));
        shots.add(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        AtomicReference<String> uploaded = new AtomicReference<>();
        UploadListBitmapTask upload = new UploadListBitmapTask(activity, server.url() + "/problems/uploadImageIssue.json", shots);
        upload.setCallback(new UploadListBitmapTask.Callback() {
            public void onSuccess(int code, String result) {
                uploaded.set(code + " " + result);
            }

            public void onFailure(Throwable t) {
                uploaded.set("onFailure " + t);
            }
        });
        upload.execute();
        waitUntil(() -> uploaded.get() != null);
        say("upload of " + shots.size() + " screenshots onSuccess: " + uploaded.get());
        server.stop();
    }

    /**
     * Polls until the dashboard fragment exists, has its view, and its menu has laid out at least
     * one row. It then looks the fragment up again to return it. waitUntil throws if this never
     * happens.
     */
    private static DialogFragment waitForDashboard(GameActivity activity) throws InterruptedException {
        waitUntil(() -> {
            DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG);
            return d != null && d.getView() != null
                    && ((RecyclerView) d.getView().findViewById(R.id.recycleview_menu)).getChildCount() > 0;
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG);
    }

    /**
     * Prints the menu, the page shown with the headers it was loaded with, and the selected entry's tabs once the page
     * has loaded (Robolectric's WebView loads nothing: its clients are told what a real one would tell them).
     */
    private static void show(DialogFragment dash) {
        RecyclerView menu = dash.getView().findViewById(R.id.recycleview_menu);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            rows.append(i == 0 ? "" : " | ").append(((TextView) row.findViewById(R.id.txt_menu_title)).getText())
                    .append(row.isSelected() ? " (selected)" : "");
        }
        say("menu: " + rows);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dash.getView().findViewById(R.id.pager_title_strip)).getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildAt(i)).getText());
        }
        ViewPager pager = dash.getView().findViewById(R.id.pager);
        // The current page's fragment comes from the pager's adapter at the current item. Its
        // WebView's shadow holds the last URL and extra headers it was asked to load.
        WebView web = ((CaldaZaWebFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem())).getWebView();
        String url = shadowOf(web).getLastLoadedUrl();
        say("page loading: " + url + " with headers " + shadowOf(web).getLastAdditionalHttpHeaders());
        // The callbacks are sent in the order a real load gives them: start, progress 100, finish.
        // Idling the main looper afterwards runs anything they posted, so the tab-strip and
        // progress-bar visibility read next reflect a finished page.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        say(dash.getView().findViewById(R.id.pager_title_strip).getVisibility() == View.VISIBLE
                ? "tabs: " + titles + ", showing tab " + pager.getCurrentItem() : "no tabs");
        say("progress bar showing: " + (dash.getView().findViewById(R.id.circle_progress_bar).getVisibility() == View.VISIBLE));
    }

    /**
     * Compares the title with each laid-out row's text using contentEquals, since getText returns
     * a CharSequence. It throws when no row matches, so a missing entry stops the scenario at
     * once.
     */
    private static View row(RecyclerView menu, String title) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.txt_menu_title)).getText())) return row;
        }
        throw new IllegalStateException("no menu entry " + title);
    }

    /** A finger's tap on the row, as the menu's touch listener sees it. */
    static void tap(RecyclerView list, View row) {
        // The tap lands at the row's centre in the list's coordinates. For example, a row at top
        // 100 with height 60 is hit at y 130.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up come at the same point 50 ms apart, with no move in between, which reads as
        // a tap rather than a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
