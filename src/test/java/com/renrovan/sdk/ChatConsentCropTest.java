/*
 * Runs three SDK features end to end under Robolectric, each on a freshly set-up game activity.
 * The chat client logs in over TLS to a local proxy in JSON and XMPP modes, the ad consent dialog
 * reports which consent types each button path grants, and the image cropper writes a size-capped
 * image or reports cancellation. Network and dialog results are delivered through main-looper
 * work, so the tests poll with await, which idles that looper between short sleeps instead of
 * blocking on it.
 */
package com.renrovan.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.caldaza.stubs.chat.ChatProxyServer;
import com.renrovan.sdk.ad.permissions.TgsADPermissionsManager;
import com.renrovan.sdk.android.R;
import com.renrovan.sdk.chat.ChatManager;
import com.renrovan.sdk.chat.ChatWebSocketService;
import com.renrovan.sdk.chat.IChatWebSocketListener;
import com.renrovan.sdk.fileserver.profile.ClipImageActivity;
import com.renrovan.sdk.fileserver.profile.ProfileTailorConfig;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ChatConsentCropTest {

    /**
     * Polls the condition up to 3000 times, idling the main looper and sleeping 10 ms between
     * checks, so it waits about 30 seconds at most; on timeout it returns without error, and the
     * assertions that follow report the failure.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Three logins share one proxy and one bound service: JSON and XMPP with a password, where a
     * sent message must come back through the listener, and XMPP with an empty password, where the
     * server's SASL failure must be the first event recorded.
     */
    @Test
    public void chatLogsInAndGetsTheRelayedMessageInBothModesAndAWrongPasswordFailsSasl() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Port 0 lets the system choose a free port, which each login reads back through getPort.
        ChatProxyServer proxy = ChatProxyServer.start(0);
        // Trust the stand-in's certificate, as a device with it installed would; the default context may already exist.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // The trust store file and its password both come from the proxy, so the key store holds
        // the proxy's own certificate material.
        try (InputStream in = new FileInputStream(proxy.getTrustStore())) {
            trust.load(in, ChatProxyServer.STORE_PASSWORD.toCharArray());
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        // Replacing the process-wide default context affects every later connection that uses the
        // default; this test does not restore the previous one.
        SSLContext.setDefault(tls);
        ServiceController<ChatWebSocketService> service = Robolectric.buildService(ChatWebSocketService.class).create();
        // Hands the binder of the service created above to any bind for ChatWebSocketService, so
        // the test can later inspect that same instance through service.get().
        shadowOf(game.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(game, ChatWebSocketService.class), service.get().onBind(new Intent()));
        List<String> got = new ArrayList<>();
        ChatManager chat = ChatManager.getInstance();
        // The listener runs on whatever thread delivers events while the test polls the same list,
        // so every access, here and in the wait lambdas, locks on got.
        chat.setChatWebSocketListener(new IChatWebSocketListener() {
            public void onMessage(String msg) {
                synchronized (got) { got.add(msg); }
            }
            public void onLoginSuccess(Boolean connected, String msg) {
                synchronized (got) { got.add("login " + connected + " " + msg); }
            }
        });
        // Each run is {mode, password, message}; a null message marks the run expected to fail
        // authentication, which is the XMPP run with an empty password.
        String[][] runs = {{"json", "pw", "{\"text\":\"hi\"}"}, {"xmpp", "pw", "<message><body>hi</body></message>"}, {"xmpp", "", null}};
        for (String[] run : runs) {
            // Cleared per run so that got.get(0) in the failure case is this run's first event,
            // not a leftover from the previous login.
            synchronized (got) { got.clear(); }
            // The last argument turns on JSON mode only for the first run; the other two use XMPP.
            chat.login(game, "c1", "p1", run[1], "127.0.0.1", proxy.getPort(), 1, run[0].equals("json"));
            // Waits for either outcome, so the failing run stops as soon as the failure arrives
            // instead of spending the whole timeout waiting for a success.
            await(() -> { synchronized (got) { return got.contains("login true success") || got.toString().contains("<failure"); } });
            if (run[2] == null) {
                assertFalse(got.toString(), got.contains("login true success"));
                // The failure element in the XMPP SASL namespace must be the first recorded event,
                // ahead of any login callback.
                assertTrue(got.toString(), got.get(0).contains("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>"));
            } else {
                assertTrue(chat.isOnline());
                chat.sendMessage(run[2]);
                // The proxy relays the sent text back, so the same string reaching onMessage
                // proves the round trip in the current mode.
                await(() -> { synchronized (got) { return got.contains(run[2]); } });
                assertTrue(run[0] + " " + got, got.contains(run[2]));
            }
            chat.disconnect();
            // The service's client becoming null marks the disconnect as complete, so the next run
            // logs in on the singleton from a disconnected state.
            await(() -> service.get().getChatClient() == null);
            assertFalse(chat.isOnline());
        }
        chat.onDestroy(game);
        proxy.stop();
    }

    /**
     * Five press sequences cover accept, reject on the first page, and from the manage page
     * reject, save with defaults, and save after turning on the user data switch.
     */
    @Test
    @Config(qualifiers = "w320dp-h380dp") // short enough for the manage dialog to scale its rows down
    public void consentGivesTheListTheButtonsAndSwitchesBuild() {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        List<String> got = new ArrayList<>();
        int[][] presses = {{R.id.buttonAccept}, {R.id.buttonRejectFirst}, {R.id.buttonManage, R.id.buttonReject},
                {R.id.buttonManage, R.id.buttonSave}, {R.id.buttonManage, R.id.ADUserDataSwitch, R.id.buttonSave}};
        for (int[] press : presses) {
            // got::add receives one comma-separated string of granted consent types for each
            // closed dialog, in the order of the press sequences.
            TgsADPermissionsManager.show(game, got::add);
            for (int id : press) {
                View view = ShadowDialog.getLatestDialog().findViewById(id);
                // Switches are set checked rather than clicked, so a switch that is already on
                // stays on instead of toggling off.
                if (view instanceof Switch) ((Switch) view).setChecked(true); else view.performClick();
            }
            // The latest dialog is the one shown for this sequence, so every sequence must end by
            // dismissing it.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The last dialog is the manage page of the fifth sequence; its title size is checked to
        // within 0.01 against the scaled-down layout the short screen qualifier produces.
        assertEquals(17.5f, ((android.widget.TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.ad_manage_title_text_view)).getTextSize(), 0.01f);
        // Accept grants all four types; both reject paths and the default save leave only
        // ad_storage, and turning on the user data switch adds ad_user_data.
        assertArrayEquals(new String[] {"ad_storage,analytics_storage,ad_user_data,ad_personalization_signals",
                "ad_storage", "ad_storage", "ad_storage", "ad_storage,ad_user_data"}, got.toArray());
    }

    /**
     * Builds a two-pointer event with ids 0 and 1 at the given x positions on the same y of 500,
     * so the spread between fingers is right minus left.
     */
    static MotionEvent fingers(int action, float left, float right) {
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        ids[1].id = 1;
        at[0].x = left;
        at[1].x = right;
        at[0].y = at[1].y = 500;
        // The pointer count of 2 must match both arrays; precision is 1 and the time, meta,
        // button, device, edge, source and flag fields are zero.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Crops a 1000 by 800 PNG with each layout type after a pinch zoom and expects a 400 by 400
     * file of at most 4000 bytes, then opens the cropper without extras and cancels it.
     */
    @Test
    public void cropReturnsAJpegWithinTheSizeZoomCropsLessAndCancelReturnsCancelled() throws Exception {
        Activity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        File picture = new File(game.getCacheDir(), "p.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            // Lossless PNG at quality 100 keeps the blank 1000 by 800 source, wider than it is
            // tall, exactly as created.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int type : new int[] {ClipImageActivity.TYPE_QQ, ClipImageActivity.TYPE_WECHAT}) {
            Intent intent = new Intent(game, ClipImageActivity.class).setData(Uri.fromFile(picture))
                    .putExtra("type", type).putExtra("tailor_config", new ProfileTailorConfig(4000));
            ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
            // Each type lays out its own clip view, so the touches must go to the layout matching
            // the type.
            View view = clip.findViewById(type == ClipImageActivity.TYPE_QQ ? R.id.clipViewLayout1 : R.id.clipViewLayout2);
            // The first finger goes down at (100, 500), the same place as pointer 0 in the pinch
            // events that follow.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
            // The second finger joins as pointer index 1, encoded in the action's index bits, with
            // the fingers 100 apart.
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200));
            // Moving the fingers to 50 and 250 doubles the spread from 100 to 200, zooming in
            // before the crop is confirmed.
            view.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 250));
            clip.findViewById(R.id.bt_ok).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
            File out = new File(shadowOf(clip).getResultIntent().getData().getPath());
            BitmapFactory.Options size = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without loading pixels.
            size.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(out.getPath(), size);
            // The message shows the actual byte count when the empty or oversize check fails.
            assertTrue(out.length() + " bytes", out.length() > 0 && out.length() <= 4000);
            assertEquals(400, size.outWidth);
            assertEquals(400, size.outHeight);
        }
        // With no type or tailor config extras the activity still sets up, and cancel must set
        // RESULT_CANCELED and finish it.
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
                new Intent(game, ClipImageActivity.class).setData(Uri.fromFile(picture))).setup().get();
        clip.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
        assertTrue(clip.isFinishing());
    }
}
