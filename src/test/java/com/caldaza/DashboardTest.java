/*
 * Robolectric tests drive the SDK's dashboard, web pages, float button and HTTP tasks against a
 * local GameServer that is started once for the class. Before each test, logIn registers a new
 * user, saves a character and waits on the callbacks recorded in calls. The helpers dashboard,
 * rows and page read the open dialog's menu and current web fragment. Each test then checks
 * results through shadows, assertions and the server's replies.
 */
package com.caldaza;

import static com.game.sdk.GameSdkTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.*;

import androidx.legacy.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.caldaza.api.PostTask;
import com.caldaza.api.UploadListBitmapTask;
import com.caldaza.gui.CaldaZaWebFragment;
import com.caldaza.gui.dialog.CaldaZaDashboardNewDialog;
import com.caldaza.utils.Constants;
import com.caldaza.utils.NotificationUtils;
import com.caldaza.utils.Preference;
import com.game.sdk.GameSdkTest;
import com.game.sdk.comon.config.AuthenConfigs;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.js.JsHandler;
import com.game.sdk.comon.listener.ILoginListener;
import com.game.sdk.comon.utils.WvUtil;
import com.game.sdk.comon.view.CustomFloatView;
import com.game.sdk.server.GameServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This shadow replaces Robolectric's WebView shadow for every test in the class, so postUrl bodies
 * can be read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DashboardTest.PostingWebView.class)
public class DashboardTest {
    /**
     * One server serves every test. users only increases, so each test registers a username that
     * no earlier test has used.
     */
    private static GameServer server;
    private static int users;
    private Activity activity;
    /**
     * Callbacks append markers here, and waitUntil polls for them. JUnit creates a new instance
     * for each test, so the list starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    /** Robolectric's WebView keeps no POST: this keeps the last. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Holds the URL and body joined by a space; it stays null until postUrl is called.
         */
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url + " " + new String(data);
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port. Pointing Constants.BASE_URL_DOMAIN at it sends
        // the SDK's requests to this server.
        server = new GameServer(0);
        Constants.BASE_URL_DOMAIN = server.url();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void logIn() throws Exception {
        activity = GameSdkTest.startGame();
        GameSdk.getInstance().loginNative(activity, new ILoginListener() {
            public void onLoginSuccess() { calls.add("login"); }
            public void onRegisterSuccess(String userName) { }
            public void onClose() { }
        });
        waitUntil(() -> activity.getFragmentManager().findFragmentByTag("AccountFragment") != null);
        View form = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("AccountFragment")).getView();
        ((EditText) form.findViewById(R.id.edt_username)).setText("dash" + ++users);
        ((EditText) form.findViewById(R.id.edt_password)).setText("secret1");
        // Registering also logs in, and onLoginSuccess records "login".
        form.findViewById(R.id.btn_register).performClick();
        waitUntil(() -> calls.contains("login"));
        // Role r1 and area a1 reappear as the charactor-id and area-id headers asserted in the
        // first test.
        GameSdk.getInstance().saveCharactor(activity, "r1", "a1", () -> calls.add("saved"));
        waitUntil(() -> calls.contains("saved"));
        GameSdk.getInstance().onBackPressed();
    }

    private DialogFragment dashboard() throws InterruptedException {
        // The wait lasts until the dialog exists, its view is created and the menu has laid out a
        // row, because rows reads the RecyclerView's children.
        waitUntil(() -> {
            DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG);
            return d != null && d.getView() != null && menu(d).getChildCount() > 0;
        });
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG);
    }

    private static RecyclerView menu(DialogFragment dash) {
        return dash.getView().findViewById(R.id.recycleview_menu);
    }

    /** Each menu row's title, * when selected, ! when it has a badge. */
    private static String rows(DialogFragment dash) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu(dash).getChildCount(); i++) {
            View row = menu(dash).getChildAt(i);
            // isShown is true only when the badge and all its ancestors are visible, so a hidden
            // row badge is never counted.
            s.append(i > 0 ? "|" : "").append(((TextView) row.findViewById(R.id.txt_menu_title)).getText())
                    .append(row.isSelected() ? "*" : "").append(row.findViewById(R.id.img_menu_ntf).isShown() ? "!" : "");
        }
        return s.toString();
    }

    private static CaldaZaWebFragment page(DialogFragment dash) {
        ViewPager pager = dash.getView().findViewById(R.id.pager);
        return (CaldaZaWebFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    private void broadcast(String category, String id) throws InterruptedException {
        Intent intent = new Intent("com.caldaza.broadcast").putExtra("category", category).putExtra("id", id);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // LocalBroadcastManager delivers through a main-thread handler, so the looper must be
        // idled before the effect can be asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dashboardShowsServerMenuTabsAndBadges() throws Exception {
        // The stored ids 2 and 3 stand as pending notifications, which should give the News row
        // its badge.
        Preference.save(activity, Constants.SHARED_PREF_NOTIFICATONS, new HashSet<>(Arrays.asList("2", "3")));
        // Records every broadcast's category, including the "is_showads" expected when the
        // dashboard closes.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) { calls.add(intent.getStringExtra("category")); }
        }, new IntentFilter("com.caldaza.broadcast"));
        GameSdk.getInstance().dashboardNew();
        DialogFragment dash = dashboard();
        // Three rows come from the server: Account is selected first and News has a badge.
        assertEquals("Support|Account*|News!", rows(dash));
        WebView web = page(dash).getWebView();
        assertEquals(server.url() + "/web/account", shadowOf(web).getLastLoadedUrl());
        // Copying into a TreeMap sorts the headers by name, so the string comparison does not
        // depend on map order.
        assertEquals("{Authorization=Bearer " + AuthenConfigs.getInstance().getAccessToken() + ", area-id=a1, charactor-id=r1}",
                new TreeMap<>(shadowOf(web).getLastAdditionalHttpHeaders()).toString());

        View news = menu(dash).getChildAt(2);
        long t = SystemClock.uptimeMillis();
        // A real down and up on a point 5 px inside the row go through RecyclerView's own touch
        // handling, as a tap would.
        menu(dash).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, news.getX() + 5, news.getY() + 5, 0));
        menu(dash).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, news.getX() + 5, news.getY() + 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) dash.getView().findViewById(R.id.pager_title_strip)).getChildAt(0);
        CharSequence newsTab = ((TextView) tabs.getChildAt(0)).getText();
        // Exactly one image span in the first tab's title, which the test takes as the tab's badge
        // icon.
        assertEquals(1, ((Spanned) newsTab).getSpans(0, newsTab.length(), ImageSpan.class).length);
        assertEquals(server.url() + "/web/events", shadowOf(page(dash).getWebView()).getLastLoadedUrl());
        // showing the Events tab cleared news 3 and the entry's badge; a pushed news 2 puts it back until refreshed
        assertFalse(NotificationUtils.hasNtf(activity, 3));
        assertEquals("Support|Account|News*", rows(dash));
        broadcast("gcm", "2");
        assertEquals("Support|Account|News*!", rows(dash));
        broadcast("swipe_refresh", "2");
        assertEquals("Support|Account|News*", rows(dash));
        assertFalse(NotificationUtils.hasNtf(activity, 2));

        dash.getView().findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG));
        // The close button is expected to send the "is_showads" broadcast.
        assertTrue(calls.contains("is_showads"));
    }

    @Test
    public void webPageCookiesErrorPageRefreshBridgeAndDeferredPost() throws Exception {
        // An unsigned post made before the dashboard opens; the next assertion expects it to leave
        // a plf_posts cookie readable for the account page.
        post(server.url() + "/web/visit", false);
        GameSdk.getInstance().dashboardNew();
        DialogFragment dash = dashboard();
        String url = server.url() + "/web/account";
        assertTrue(CookieManager.getInstance().getCookie(url).contains("plf_posts="));
        WebView web = page(dash).getWebView();
        // Returning true means the WebView did not load the outside URL; instead an activity was
        // started for it and the last loaded URL is unchanged.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://outside.example/"));
        assertEquals("https://outside.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; the client is expected to show the error page in
        // its place.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(WvUtil.ERROR_PAGE_URL, web.getUrl());
        // SwipeRefreshLayout has no getter for its listener, so reflection reads the private field
        // and calls the dialog's listener as a swipe would. Renaming the field in the library
        // breaks this.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(dash.getView().findViewById(R.id.activity_main_swipe_refresh_layout))).onRefresh();
        // Refreshing reloads the page that failed, not the error page.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        ((JsHandler) shadowOf(web).getJavascriptInterface("JsHandler")).mobAppSDKexecute("mobGetError", "");
        // After the second error, the bridge answers mobGetError with "1" through a javascript:
        // URL.
        assertEquals("javascript:window.mobAppSDKcallback && mobAppSDKcallback(\"mobGetError\",\"1\")", shadowOf(web).getLastLoadedUrl());
        // Only a back key-up is sent, and it is expected to dismiss the dashboard.
        dash.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.getFragmentManager().findFragmentByTag(CaldaZaDashboardNewDialog.TAG));

        CaldaZaWebFragment later = new CaldaZaWebFragment();
        HashMap<String, String> form = new HashMap<>();
        form.put("k", "v w");
        // The post is requested before the fragment has a WebView. Attaching the fragment must
        // send it, with hl=en added and the space form-encoded as "+".
        later.postUrlWithMobHeaders(server.url() + "/web/form", form);
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, later).commitNow();
        assertEquals(server.url() + "/web/form hl=en&k=v+w", ((PostingWebView) Shadow.extract(later.getWebView())).posted);
    }

    @Test
    public void aWebPageIsLoadedAgainWhenItsScreenIsRecreated() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        screen.get().getFragmentManager().beginTransaction()
                .add(android.R.id.content, new CaldaZaWebFragment(server.url() + "/web/news"), "web").commitNow();
        // Recreating destroys the activity and restores the fragment by its tag. The new WebView
        // must load the same URL again.
        screen.recreate();
        CaldaZaWebFragment again = (CaldaZaWebFragment) screen.get().getFragmentManager().findFragmentByTag("web");
        assertEquals(server.url() + "/web/news", shadowOf(again.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void floatButtonAsksForOverlayThenOpensDashboard() throws Exception {
        GameSdk.getInstance().showNotifloatView(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) activity.getFragmentManager().findFragmentByTag("DrawOverAppsFragment");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The permission is granted before the settings result is delivered, so the SDK starts the
        // float service.
        ShadowSettings.setCanDrawOverlays(true);
        GameSdk.getInstance().onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        CustomFloatView service = Robolectric.buildService(CustomFloatView.class, started).create().get();
        // The last view the service added to the window manager is taken as the float button.
        List<View> overlays = ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
        overlays.get(overlays.size() - 1).performClick();
        DialogFragment dash = dashboard();
        // The float view is expected to stay hidden while the dashboard is open and to be needed
        // again once it is dismissed.
        assertFalse(GameSdk.getInstance().needShowNotiFloatView());
        dash.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameSdk.getInstance().needShowNotiFloatView());
    }

    /**
     * Posts code=GIFT and blocks until either callback fires. It returns the body, or "failure "
     * with the exception's simple class name.
     */
    private String post(String url, boolean signed) throws InterruptedException {
        AtomicReference<String> answer = new AtomicReference<>();
        HashMap<String, String> form = new HashMap<>();
        form.put("code", "GIFT");
        new PostTask(url, form, signed, new PostTask.Callback() {
            public void onSuccess(String result) { answer.set(result); }
            public void onFailure(Throwable t) { answer.set("failure " + t.getClass().getSimpleName()); }
        }).execute();
        waitUntil(() -> answer.get() != null);
        return answer.get();
    }

    @Test
    public void signedAndPlainPostAndUploadReachTheServer() throws Exception {
        String user = GameConfigs.getInstance().getUser().getName();
        String url = server.url() + "/web/gift";
        assertEquals("{\"status\":0,\"message\":\"Signed post to gift from " + user + "\",\"received\":{\"code\":\"GIFT\"}}", post(url, true));
        // A sign value the client did not compute must be rejected by the server with status 6.
        assertTrue(post(url + "?x=1&sign=forged", true).startsWith("{\"status\":6,\"message\":\"Bad signature\""));
        assertTrue(post(url, false).startsWith("{\"status\":0,\"message\":\"Plain post to gift from " + user));
        // a signed call whose answer is no envelope (here a 404's empty body) fails instead of crashing the task
        assertEquals("failure IllegalArgumentException", post(server.url() + "/missing", true));
        // Starting a server and stopping it gives a URL with no listener, so the connection is
        // refused.
        GameServer gone = new GameServer(0);
        gone.stop();
        assertEquals("failure ConnectException", post(gone.url() + "/web/gift", false));
        AtomicReference<String> answer = new AtomicReference<>();
        UploadListBitmapTask task = new UploadListBitmapTask(activity, server.url() + "/problems/uploadImageIssue.json",
                new ArrayList<>(Arrays.asList(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))));
        task.setCallback(new UploadListBitmapTask.Callback() {
            public void onSuccess(int code, String result) { answer.set(code + " " + result); }
            public void onFailure(Throwable t) { answer.set("failure " + t); }
        });
        task.execute();
        waitUntil(() -> answer.get() != null);
        // The answer is passed as the assertion message, so a failure shows what came back.
        assertTrue(answer.get(), answer.get().startsWith("200 {\"status\":0,\"message\":\"Image IMG_") && answer.get().endsWith("\"png\":true}"));
    }
}
