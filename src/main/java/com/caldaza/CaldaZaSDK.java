package com.caldaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.caldaza.gui.DrawOverAppsFragment;
import com.caldaza.gui.dialog.CaldaZaDashboardNewDialog;
import com.caldaza.utils.Constants;
import com.game.sdk.comon.config.GameConfigs;
import com.game.sdk.comon.game.GameSdk;
import com.game.sdk.comon.object.MessInGameObj;
import com.game.sdk.comon.object.SdkConfigObj;
import com.renrovan.sdk.webview.TGSWebView;
import com.renrovan.sdk.webview.WebLoadArgs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

/**
 * The game SDK's hub on the game's activity: the dashboard, popups queued by name ("pop_link" is the configured popup page, shown
 * in the toolkit's web page dialog), the scrolling line of in-game messages, the overlay permission for the floating
 * button, and the game activity's lifecycle calls.
 */
public class CaldaZaSDK {
    /**
     * Set by init and cleared by onDestroySDK. Every call that shows something uses it, so after
     * onDestroySDK those calls get a null activity.
     */
    public static Activity activity;
    private static CaldaZaSDK instance;
    private static Context applicationContext;
    private final Queue<String> queuePopups = new LinkedList<>();
    private TGSWebView popup;
    private TextView textScroll;

    public static CaldaZaSDK getInstance() {
        // Created on first use without locking, so the first call must come from one thread.
        if (instance == null) instance = new CaldaZaSDK();
        return instance;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public void init(Activity activity) {
        CaldaZaSDK.activity = activity;
        // The application context is kept apart from the activity and stays set after
        // onDestroySDK.
        applicationContext = activity.getApplicationContext();
    }

    /** Drops what belongs to the session: queued popups, the popup on screen and the message line. */
    public void logout() {
        queuePopups.clear();
        if (popup != null) popup.dismiss();
        popup = null;
        removeTextScroll();
    }

    public boolean isGrantedPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    public void requestOverlayPermission(Activity activity) {
        DrawOverAppsFragment.newInstance().show(activity.getFragmentManager(), "DrawOverAppsFragment");
    }

    public Queue<String> getQueuePopups() {
        return queuePopups;
    }

    /** Shows the next queued popup. */
    public void showPopup() {
        // poll removes the head of the queue and gives null when the queue is empty, so an empty
        // queue shows nothing.
        String name = queuePopups.poll();
        if (name == null) return;
        // Only "pop_link" has a page. Any other name is removed from the queue without showing
        // anything.
        if ("pop_link".equals(name)) {
            SdkConfigObj.Pop pop = GameConfigs.getInstance().getMobPopup();
            // With no popup config or an empty URL, the name is dropped and popup keeps its
            // earlier value.
            if (pop == null || TextUtils.isEmpty(pop.getUrl())) return;
            popup = new TGSWebView();
            popup.load(activity, new WebLoadArgs().setLoadUrl(pop.getUrl()), null, null, null);
        }
    }

    /** After the overlay settings page: with the permission now granted, the floating button shows. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the overlay request counts, and only when the permission is now granted. A refusal
        // leaves the floating button hidden.
        if (requestCode == Constants.REQUEST_OVERLAY_PERMISSION && isGrantedPermission(activity)) {
            GameSdk.getInstance().showNotifloatView(activity, true);
        }
    }

    public void onDestroySDK() {
        logout();
        activity = null;
    }

    /** Opens the dashboard of web pages over the game. */
    public void dashboardNew() {
        new CaldaZaDashboardNewDialog().show(activity.getFragmentManager(), CaldaZaDashboardNewDialog.TAG);
    }

    /** Shows the messages in one line scrolling across the top of the game. */
    public void showTextScroll(ArrayList<MessInGameObj> list) {
        StringBuilder text = new StringBuilder();
        for (MessInGameObj mess : list) {
            // Messages are joined with five spaces, e.g. "A" and "B" give "A     B". An empty list
            // still adds an empty line.
            if (text.length() > 0) text.append("     ");
            text.append(mess.getContent());
        }
        // Removes any earlier line first, so at most one scrolling line is on screen.
        removeTextScroll();
        textScroll = new TextView(activity);
        textScroll.setText(text);
        textScroll.setSingleLine(true);
        textScroll.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end. The marquee runs only while the view is selected, so
        // setSelected(true) is needed.
        textScroll.setMarqueeRepeatLimit(-1);
        textScroll.setSelected(true);
        // Opaque white text on black with alpha 0x99, about 60% opaque.
        textScroll.setTextColor(0xFFFFFFFF);
        textScroll.setBackgroundColor(0x99000000);
        activity.addContentView(textScroll, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    private void removeTextScroll() {
        if (textScroll != null && textScroll.getParent() != null) {
            ((ViewGroup) textScroll.getParent()).removeView(textScroll);
        }
        textScroll = null;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Popups queued while the game had no focus show once it has it again. */
    public void onWindowFocusChanged(boolean hasFocus) {
        // One popup per focus gain. The rest stay queued for later calls.
        if (hasFocus && !queuePopups.isEmpty()) showPopup();
    }

    /** Back closes the popup page first. */
    public void onBackPressed() {
        // Closes and drops the popup on screen. The next queued popup does not show until
        // showPopup is called again.
        if (popup != null) popup.dismiss();
        popup = null;
    }
}
