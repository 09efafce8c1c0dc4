/*
 * Exercises the chat SDK over TLS against a local proxy, first with JSON enabled and then without
 * it. Next it walks the ad-consent dialog through its accept, manage-and-save and reject paths.
 * Last, it gives the avatar crop screen a generated photo and synthetic drag and pinch gestures.
 * Listener callbacks flip AtomicBoolean flags that the main flow polls with waitFor. The
 * trust-store properties and the service binding are set up before any login, and each chat pass
 * disconnects before the next one logs in.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.say;
import static com.caldaza.example.Play.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.caldaza.stubs.chat.ChatProxyServer;
import com.renrovan.sdk.ad.permissions.TgsADPermissionsManager;
import com.renrovan.sdk.android.R;
import com.renrovan.sdk.chat.ChatManager;
import com.renrovan.sdk.chat.ChatWebSocketService;
import com.renrovan.sdk.chat.IChatWebSocketListener;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.fileserver.profile.ClipImageActivity;
import com.renrovan.sdk.fileserver.profile.ProfileTailorConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/** The SDK toolkit's chat (both modes, through the chat proxy stand-in), consent dialog and avatar crop. */
class ChatScenario {
    static void play(ActivityController<GameActivity> game) throws Exception {
        GameActivity activity = game.get();
        Debug.setDebugListener(message -> System.out.println("[sdk log] " + message));

        ChatProxyServer proxy = ChatProxyServer.start(0);
        // The device trusts the proxy's certificate, as one with it installed would.
        System.setProperty("javax.net.ssl.trustStore", proxy.getTrustStore().getPath());
        // These JSSE properties are read when the default SSL context is first created, so they
        // have to be set before the SDK opens its first TLS connection.
        System.setProperty("javax.net.ssl.trustStorePassword", ChatProxyServer.STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // Android's part: the bound service is created and its binder handed to whoever binds it.
        ServiceController<ChatWebSocketService> service = Robolectric.buildService(ChatWebSocketService.class).create();
        // This is done before chat.login, so that a bindService call for this component receives
        // the binder of the service created above. The loop after each disconnect polls that same
        // service object.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ChatWebSocketService.class), service.get().onBind(new Intent()));

        AtomicBoolean loggedIn = new AtomicBoolean();
        AtomicBoolean relayed = new AtomicBoolean();
        ChatManager chat = ChatManager.getInstance();
        chat.setChatWebSocketListener(new IChatWebSocketListener() {
            @Override
            public void onMessage(String msg) {
                say("onMessage(" + msg + ")");
                // Both messages sent below contain "hello", so an incoming message with that word
                // shows the sent text came back over the connection.
                if (msg.contains("hello")) relayed.set(true);
            }

            @Override
            public void onLoginSuccess(Boolean isWebSocketConnect, String msg) {
                say("onLoginSuccess(" + isWebSocketConnect + ", \"" + msg + "\")");
                loggedIn.set(true);
            }
        });
        for (boolean json : new boolean[] {true, false}) {
            say("login, enableJson = " + json + ", proxy on 127.0.0.1:" + proxy.getPort());
            loggedIn.set(false);
            relayed.set(false);
            chat.login(activity, "demo-client", "player42", "token-42", "127.0.0.1", proxy.getPort(), 15, json);
            waitFor(loggedIn);
            say("isOnline = " + chat.isOnline());
            chat.sendMessage(json ? "{\"type\":\"chat\",\"text\":\"hello from player42\"}"
                    : "<message to='room@xxxxxxx' type='groupchat'><body>hello from player42</body></message>");
            waitFor(relayed);
            chat.disconnect();
            // Polls the service until its chat client is cleared, at most 500 times 10 ms (about 5
            // seconds), so the next isOnline and the next pass's login see a closed connection. If
            // the client never clears, the loop just ends.
            for (int i = 0; i < 500 && service.get().getChatClient() != null; i++) Thread.sleep(10);
            say("after disconnect isOnline = " + chat.isOnline());
        }
        chat.onDestroy(activity);
        proxy.stop();

        say("consent dialog: Accept, then Manage with analytics and personalisation on and Save, then Reject");
        // Each show opens a new dialog, and ShadowDialog.getLatestDialog returns the most recently
        // shown one, so every click reaches the dialog just opened. Each choice is printed as the
        // string handed to the callback.
        TgsADPermissionsManager.show(activity, csv -> say("adPermissionsCallback(\"" + csv + "\")"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonAccept).performClick();
        TgsADPermissionsManager.show(activity, csv -> say("adPermissionsCallback(\"" + csv + "\")"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonManage).performClick();
        Dialog manage = ShadowDialog.getLatestDialog();
        ((Switch) manage.findViewById(R.id.AnalyticsStorageSwitch)).setChecked(true);
        ((Switch) manage.findViewById(R.id.ADPersonalizationSwitch)).setChecked(true);
        manage.findViewById(R.id.buttonSave).performClick();
        TgsADPermissionsManager.show(activity, csv -> say("adPermissionsCallback(\"" + csv + "\")"));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonRejectFirst).performClick();

        File picture = new File(activity.getCacheDir(), "photo.png");
        // A 1200 by 900 single-colour image is saved as PNG into the cache directory. PNG is
        // lossless, so the quality argument of 100 is ignored.
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 120, 40));
        try (OutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent crop = new Intent(activity, ClipImageActivity.class).setData(Uri.fromFile(picture))
                .putExtra("type", ClipImageActivity.TYPE_QQ).putExtra("tailor_config", new ProfileTailorConfig(20 * 1024));
        activity.startActivityForResult(crop, 7);
        // The intent recorded by startActivityForResult builds the crop activity, so it receives
        // the file Uri and both extras as sent. setup runs it through create, start and resume so
        // its views exist.
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        say("crop screen shows " + picture.getName() + " (1200x900); the player drags it, spreads two fingers to zoom in three times and presses OK");
        View clipView = clip.findViewById(R.id.clipViewLayout1);
        long t = SystemClock.uptimeMillis();
        // One finger goes down at (300, 500) and drags to (150, 520), moving 150 left and 20 down.
        clipView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 500, 0));
        clipView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 520, 0));
        // OR-ing pointer index 1 into the index bits marks the second finger as the one going
        // down. The fingers start at x 150 and 200, 50 apart, and spread to 100 and 250, 150
        // apart: a factor of three.
        clipView.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200));
        clipView.dispatchTouchEvent(touch(t, MotionEvent.ACTION_MOVE, 100, 250));
        clipView.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 250));
        clipView.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, 100, 520, 0));
        clip.findViewById(R.id.bt_ok).performClick();
        Uri result = shadowOf(clip).getResultIntent().getData();
        File cropped = new File(result.getPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cropped.getPath(), bounds);
        byte[] head = new byte[2];
        try (java.io.InputStream in = new java.io.FileInputStream(cropped)) {
            in.read(head);
        }
        // The bytes 0xFF 0xD8 are the JPEG start-of-image marker, so this tells whether the PNG
        // came back re-encoded as JPEG.
        say("onActivityResult(" + (shadowOf(clip).getResultCode() == Activity.RESULT_OK ? "RESULT_OK" : "other") + ", "
                + result + "): " + cropped.length() + " bytes (limit 20480), " + bounds.outWidth + "x" + bounds.outHeight
                + ", JPEG = " + (head[0] == (byte) 0xFF && head[1] == (byte) 0xD8));
    }

    /** Two fingers at y 520, at x left and right. */
    static MotionEvent touch(long t, int action, float left, float right) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = left;
        at[1].x = right;
        at[0].y = at[1].y = 520;
        // After the coordinates come meta state, button state, x and y precision of 1, device id,
        // edge flags, source and flags. Each two-finger event is stamped t + 100, between the
        // drag's move at t + 50 and the final up at t + 250.
        return MotionEvent.obtain(t, t + 100, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
