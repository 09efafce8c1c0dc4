/*
 * Robolectric tests for the recharge-record, redemption-code and network-diagnose screens, each
 * opened through its AICS entry point from a blank host activity. Before each test, init starts a
 * local AicsServer and passes it to AicsTest.init; tearDown then destroys the static socket
 * service and stops the server. Responses are preset with server.put, and the frames that arrive
 * in server.received are checked. open() reads the intent that the host activity last started,
 * checks that it targets the expected activity, and builds that activity, so each AICS call has to
 * come before the matching open().
 */
package com.renrovan.aics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.IDiagnose;
import com.renrovan.aics.diagnose.view.DiagnoseActivity;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.ui.activity.RechargeRecordActivity;
import com.renrovan.aics.ui.activity.RedemptionCodeActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.websocket.WebSocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.aics.AicsServer;

/** Recharge records, redemption code and network diagnose, opened through AICS against the stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class AicsRechargeTest {
    private AicsServer server;
    /**
     * JUnit creates a new test instance per test method, so each test has its own host activity.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void init() throws Exception {
        server = new AicsServer().start();
        AicsTest.init(game, server, "");
    }

    @After
    public void tearDown() throws Exception {
        // The service must still be set here; the socket-release test restores the saved service
        // before it returns for this reason.
        ConstantUtil.webSocketService.onDestroy();
        ConstantUtil.webSocketService = null;
        ConstantUtil.getMessageListener = null;
        server.stop();
    }

    /**
     * Runs only the tasks already due on the main looper, without moving its clock, for up to
     * about 10 s. It returns quietly on timeout, and the asserts that follow then fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Looks up the numeric id from the resource name, because the layouts are referenced by name.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    @Test
    public void rechargeRecordsPageShowTipsAndFeedbackOpensTheChat() throws Exception {
        // A page size of 2 with three records means the first page shows A1 and A2, and Load more
        // adds A3. The tips are HTML whose link text is what the sheet shows.
        server.put("recharge_records/device:dev1", "{\"pageSize\":2,\"recentRecordInDays\":30,\"maxRecordLimit\":50,"
                + "\"queryTips\":\"<p>Missing? See <a href='aics://detail?id=7'>this</a></p>\",\"records\":["
                + "{\"orderId\":\"A1\",\"giftName\":\"Gems\",\"payPrice\":\"0.99\",\"currency\":\"USD\",\"shipStatus\":\"Delivered\",\"shipStatusColor\":\"#2E7D32\"},"
                + "{\"orderId\":\"A2\",\"giftName\":\"Pass\"},{\"orderId\":\"A3\",\"giftName\":\"Gold\"}]}");
        AICS.openRechargeRecords(game, "aics://recharge_record_query?provider=ai");
        RechargeRecordActivity screen = open(RechargeRecordActivity.class);
        ListView list = (ListView) view(screen, "tgs_aics_recharge_record_lv");
        // The footer appears once the first page has loaded.
        waitFor(() -> list.getFooterViewsCount() == 1);
        // The count includes a header and a footer, so 4 − 2 = 2 record rows.
        assertEquals(2, list.getCount() - 2);
        // The header text is built from recentRecordInDays 30 and maxRecordLimit 50.
        assertEquals("Your recharges of the last 30 days, at most 50 records.",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(ResourceUtil.getId(screen, "tgs_aics_recharge_record_tips"))).getText().toString());
        // Adapter position 3 is the footer: one header plus two rows come before it.
        View footer = list.getAdapter().getView(3, null, list);
        footer.findViewById(ResourceUtil.getId(screen, "tgs_aics_load_more_btn")).performClick();
        assertEquals(3, list.getCount() - 2);
        // Once all three records are shown, the footer is hidden.
        assertEquals(View.INVISIBLE, footer.getVisibility());

        view(screen, "tgs_aics_right_icon").performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        TextView tips = sheet.findViewById(ResourceUtil.getId(screen, "tgs_aics_tips_txt"));
        waitFor(() -> tips.getText().length() > 0);
        // The HTML markup is stripped, leaving only the visible text of the paragraph and the
        // link.
        assertEquals("Missing? See this", tips.getText().toString());

        // Position 1 is the first record, A1, just after the header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Order A1", ((TextView) row.findViewById(ResourceUtil.getId(screen, "tgs_aics_recharge_record_order"))).getText().toString());
        row.findViewById(ResourceUtil.getId(screen, "tgs_aics_recharge_record_feedback")).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(IMActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        JSONObject feedback = null;
        // Keeps the last feedback frame if more than one was sent.
        for (JSONObject frame : server.received) {
            if ("PLAYER_RECHARGE_RECORD_FEEDBACK".equals(frame.optString("content_type"))) {
                feedback = new JSONObject(frame.getString("content")).getJSONObject("feedbackRechargeRecord");
            }
        }
        assertEquals("A1", feedback.getString("orderId"));
        // The provider=ai query of the opening link arrives on the last frame as the upper-case
        // "AI".
        assertEquals("AI", server.received.get(server.received.size() - 1).optString("appoint_provider"));
    }

    @Test
    public void redemptionRefusesAnEmptyCodeAndReportsTheServersAnswer() throws Exception {
        // A left cancel position should place the close button at start, centred vertically.
        server.put("redemption_config/c1", "{\"titleConfig\":{\"cancelButtonPosition\":\"left\"},\"contentConfig\":{}}");
        server.put("redemption_code/GIFT1", "Enjoy 100 gems");
        AICS.openRedemptionCode(game, "c1", "s1", "p1");
        RedemptionCodeActivity screen = open(RedemptionCodeActivity.class);
        waitFor(() -> view(screen, "redemptionCodeContainer").getVisibility() == View.VISIBLE);
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) view(screen, "closeBtn").getLayoutParams()).gravity);

        View redeem = view(screen, "exchangeBtn");
        EditText input = (EditText) view(screen, "redemptionCodeInput");
        // An empty code is refused on the device with a toast and never reaches the server.
        redeem.performClick();
        assertEquals("Please enter the code", ShadowToast.getTextOfLatestToast());
        input.setText("WRONG");
        redeem.performClick();
        // The server's rejection text is shown as a toast, and the screen stays open for another
        // try.
        waitFor(() -> "invalid code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        input.setText("GIFT1");
        redeem.performClick();
        waitFor(screen::isFinishing);
        assertEquals("Code redeemed. Your reward is on its way.", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.received.get(server.received.size() - 1);
        assertEquals("GIFT1 s1 p1 c1", sent.getString("redemption_code") + " " + sent.getString("server_id") + " "
                + sent.getString("player_id") + " " + sent.getString("config_id"));
        // Only WRONG and GIFT1 were posted; the empty attempt is not counted, which confirms the
        // local check.
        assertEquals(2, server.received.stream().filter(f -> "/aics/redemption/code".equals(f.optString("path"))).count());

        // Reopening with another server and player shows that the server rejects a code that has
        // already been redeemed.
        AICS.openRedemptionCode(game, "c1", "s2", "p2");
        RedemptionCodeActivity again = open(RedemptionCodeActivity.class);
        waitFor(() -> view(again, "redemptionCodeContainer").getVisibility() == View.VISIBLE);
        ((EditText) view(again, "redemptionCodeInput")).setText("GIFT1");
        view(again, "exchangeBtn").performClick();
        waitFor(() -> "code already used".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void diagnoseChecksTheStandInPostsTheResultAndSendsItToSupport() throws Exception {
        AICS.openDiagnose(game, false);
        DiagnoseActivity screen = open(DiagnoseActivity.class);
        // The test waits for both the finished check and its posted result, because the post can
        // arrive after the status changes.
        waitFor(() -> DiagnoseManager.getInstance().getStatus() == DiagnoseManager.STATUS_SUCCEED
                && server.received.stream().anyMatch(f -> "/aics/net/diagnosis".equals(f.optString("path"))));
        assertEquals(2, DiagnoseManager.getInstance().getAllDiagnoses().size());
        for (IDiagnose item : DiagnoseManager.getInstance().getAllDiagnoses()) {
            assertEquals(DiagnoseManager.STATUS_SUCCEED, item.getStatus());
        }
        String posted = server.received.stream().filter(f -> "/aics/net/diagnosis".equals(f.optString("path")))
                .findFirst().get().getString("net_diagnosis_content");
        JSONObject result = new JSONObject(posted);
        assertTrue(result.getBoolean("succeed"));
        // The two diagnoses together return three results.
        assertEquals(3, result.getJSONObject("data").getJSONArray("diagnoses").getJSONObject(0).getJSONArray("results").length()
                + result.getJSONObject("data").getJSONArray("diagnoses").getJSONObject(1).getJSONArray("results").length());
        assertEquals("Check finished", ((TextView) view(screen, "tgs_aics_diagnose_logoTitle")).getText().toString());

        // After the check, this button opens the chat and passes the URL of the report uploaded to
        // the server's files path.
        view(screen, "tgs_aics_diagnose_checkButton").performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(IMActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("DiagnoseUploadUrl").startsWith("http://127.0.0.1:" + server.port() + "/aics/files/"));
    }

    @Test
    public void leavingTheDiagnoseReleasesTheSocketServiceItBound() throws Exception {
        // Saves and clears the shared service, so the diagnose screen must bind its own.
        WebSocketService shared = ConstantUtil.webSocketService;
        ConstantUtil.webSocketService = null;
        AICS.openDiagnose(game, false);
        ActivityController<DiagnoseActivity> screen = Robolectric.buildActivity(DiagnoseActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // The screen's binding sets the static field again once the service is connected.
        waitFor(() -> ConstantUtil.webSocketService != null && DiagnoseManager.getInstance().getStatus() == DiagnoseManager.STATUS_SUCCEED);
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Leaving the screen unbinds exactly one connection and clears the static reference.
        assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
        assertEquals(null, ConstantUtil.webSocketService);
        // Restored so that tearDown can destroy the original service.
        ConstantUtil.webSocketService = shared;
    }
}
