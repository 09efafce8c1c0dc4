/*
 * Runs three side screens of the library in turn: recharge records with a feedback tap, a
 * redemption code entered empty and then valid, and the network diagnose. Each screen is created
 * by open from the intent the game started. Each outcome is checked on a view, the latest toast,
 * the DiagnoseManager singleton or the server's received list.
 */
package com.caldaza.example;

import static com.caldaza.example.AicsScenario.waitFor;
import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.renrovan.aics.AICS;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.IDiagnose;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.utils.ResourceUtil;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.aics.AicsServer;

/** Recharge records, a redemption code and the network diagnose of the stand-in's addresses. */
class AicsRechargeScenario {

    /**
     * Consumes the next started intent of from, so it must be called once per started screen,
     * right after the call that started it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View view(Activity activity, String id) {
        // Views are looked up by resource name through ResourceUtil, not by generated ids.
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    static void play(Activity game, AicsServer server) throws Exception {
        // records
        server.put("recharge_records/device:" + com.renrovan.aics.utils.ConstantUtil.InitParams.udid,
                "{\"pageSize\":10,\"recentRecordInDays\":30,\"maxRecordLimit\":50,\"queryTips\":\"<p>Paid but nothing came?</p>\","
                        + "\"records\":[{\"orderId\":\"GP-1001\",\"rechargeTime\":\"2026-12-01 10:00\",\"giftName\":\"100 gems\","
                        + "\"payPrice\":\"0.99\",\"currency\":\"USD\",\"shipStatus\":\"Delivered\",\"shipStatusColor\":\"#2E7D32\"}]}");
        AICS.openRechargeRecords(game, "aics://recharge_record_query?provider=human");
        com.renrovan.aics.ui.activity.RechargeRecordActivity records = open(game, com.renrovan.aics.ui.activity.RechargeRecordActivity.class);
        ListView list = (ListView) view(records, "tgs_aics_recharge_record_lv");
        // One header view marks the reply as shown. It takes position 0, so the first record is at
        // position 1 and the count minus one is the number of records.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        View row = list.getAdapter().getView(1, null, list);
        say("records: " + (list.getCount() - 1) + " shown, first: "
                + ((android.widget.TextView) view(row, records, "tgs_aics_recharge_record_order")).getText() + " "
                + ((android.widget.TextView) view(row, records, "tgs_aics_recharge_record_gift")).getText());
        view(row, records, "tgs_aics_recharge_record_feedback").performClick();
        // peek waits without consuming, so the next line can still take the intent and name its
        // screen.
        waitFor(() -> shadowOf(records).peekNextStartedActivity() != null);
        say("feedback on GP-1001 sent; opens " + shadowOf(records).getNextStartedActivity().getComponent().getShortClassName());
        records.finish();

        // redeem
        server.put("redemption_config/spring", "{\"titleConfig\":{\"cancelButtonPosition\":\"left\"},\"contentConfig\":{}}");
        server.put("redemption_code/SPRING26", "Enjoy 100 gems");
        AICS.openRedemptionCode(game, "spring", "s1", "hero-1");
        com.renrovan.aics.ui.activity.RedemptionCodeActivity redeem = open(game, com.renrovan.aics.ui.activity.RedemptionCodeActivity.class);
        waitFor(() -> view(redeem, "redemptionCodeContainer").getVisibility() == View.VISIBLE);
        // With no code typed, the click is expected only to raise a toast, and the page stays
        // open.
        view(redeem, "exchangeBtn").performClick();
        say("empty code: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        ((EditText) view(redeem, "redemptionCodeInput")).setText("SPRING26");
        view(redeem, "exchangeBtn").performClick();
        // Closing the page is taken as the sign that the valid code was accepted.
        waitFor(redeem::isFinishing);
        say("code SPRING26: toast \"" + ShadowToast.getTextOfLatestToast() + "\", page closed");

        // diagnose
        AICS.openDiagnose(game, false);
        com.renrovan.aics.diagnose.view.DiagnoseActivity diagnose = open(game, com.renrovan.aics.diagnose.view.DiagnoseActivity.class);
        // Both conditions are needed: the status has left RUNNING, and the diagnosis post that is
        // read below has reached the server.
        waitFor(() -> DiagnoseManager.getInstance().getStatus() != DiagnoseManager.STATUS_RUNNING
                && server.received.stream().anyMatch(f -> "/aics/net/diagnosis".equals(f.optString("path"))));
        for (IDiagnose item : DiagnoseManager.getInstance().getAllDiagnoses()) {
            for (Result result : item.getResults()) {
                // Items without a name fall back to their class name.
                say("diagnose " + (item.getName() != null ? item.getName() : item.getClass().getSimpleName()) + ": " + (result.isSucceed() ? "ok " : "failed ") + result.getUiData());
            }
        }
        // net_diagnosis_content is a JSON string inside the frame, so it is parsed again to read
        // its message.
        JSONObject posted = server.received.stream().filter(f -> "/aics/net/diagnosis".equals(f.optString("path"))).findFirst().get();
        say("diagnose finished with status " + DiagnoseManager.getInstance().getStatus() + ", posted to /net/diagnosis: "
                + new JSONObject(posted.getString("net_diagnosis_content")).getString("message"));
        diagnose.finish();
    }

    private static View view(View row, Activity activity, String id) {
        return row.findViewById(ResourceUtil.getId(activity, id));
    }
}
