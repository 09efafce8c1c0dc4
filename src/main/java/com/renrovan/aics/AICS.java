package com.renrovan.aics;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.bean.BaseDataBean;
import com.renrovan.aics.bean.CustomDefineParams;
import com.renrovan.aics.bean.NewEvaluationSystemBean;
import com.renrovan.aics.bean.UnreadMessageCountBean;
import com.renrovan.aics.diagnose.AICSDiagnoseManager;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.listener.IBaseBeanListener;
import com.renrovan.aics.listener.IHttpRspDataListener;
import com.renrovan.aics.listener.IUnreadMessageCountListener;
import com.renrovan.aics.ui.activity.FAQDetailActivity;
import com.renrovan.aics.ui.activity.FormCreateActivity;
import com.renrovan.aics.ui.activity.HomeActivity;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;
import com.renrovan.aics.ui.activity.RechargeRecordActivity;
import com.renrovan.aics.ui.activity.RedemptionCodeActivity;
import com.renrovan.aics.utils.CommonUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.websocket.WebSocketService;
import com.renrovan.sdk.device.UniqueId;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The customer service's entry point, called by the game. init first; then the screens, the unread count, reports
 * and log uploads. Callbacks come on the main thread after init, on a pool thread for the HTTP calls.
 */
public class AICS {

    /**
     * Sets the part up from a JSON config and resolves the service's address at the locator. Keys: locatorUrl,
     * clientId, gameId, gameLanguage, originalGameLanguage, udid (default: the device's id), accountToken (empty: the
     * device is the customer), gameVersion, logFilePath or logFilePaths[], isLandscape, isReverseLandscape,
     * isDomestic, customDefineParams{backgroundPicUrl, customerServiceAvatarUrl}, evaluationSystem{style: star|nps,
     * evaluationSystemConfig} (the rating dialog; absent: the built-in one). On success the live connection
     * starts and the listener gets the address in msg; otherwise the reason.
     */
    public static void init(Activity activity, String config, IBaseBeanListener listener) {
        // The application context is used for the service and its binding, so they don't hold the
        // activity.
        Context app = activity.getApplicationContext();
        // The locator's answer is posted here so the listener and the service start run on the
        // main thread.
        Handler main = new Handler(Looper.getMainLooper());
        try {
            JSONObject c = new JSONObject(config);
            ConstantUtil.locatorUrl = c.optString("locatorUrl");
            ConstantUtil.clientId = c.optString("clientId");
            ConstantUtil.InitParams.gameId = c.optString("gameId");
            ConstantUtil.InitParams.gameLanguage = c.optString("gameLanguage");
            // Falls back to gameLanguage when the key is absent.
            ConstantUtil.InitParams.originalGameLanguage = c.optString("originalGameLanguage", ConstantUtil.InitParams.gameLanguage);
            String udid = c.optString("udid");
            // An absent or empty udid is replaced by the device's own id.
            ConstantUtil.InitParams.udid = TextUtils.isEmpty(udid) ? new UniqueId().getUniqueID(app) : udid;
            ConstantUtil.InitParams.accountToken = c.optString("accountToken");
            ConstantUtil.InitParams.gameVersion = c.optString("gameVersion");
            ConstantUtil.InitParams.logFilePath = c.optString("logFilePath");
            JSONArray paths = c.optJSONArray("logFilePaths");
            // Reset first, so an earlier init's list doesn't survive a config without
            // logFilePaths.
            ConstantUtil.InitParams.logFilePaths = null;
            if (paths != null) {
                ConstantUtil.InitParams.logFilePaths = new String[paths.length()];
                for (int i = 0; i < paths.length(); i++) {
                    ConstantUtil.InitParams.logFilePaths[i] = paths.optString(i);
                }
            }
            // An absent key reads as false.
            ConstantUtil.isLandscape = c.optBoolean("isLandscape");
            ConstantUtil.isReverseLandscape = c.optBoolean("isReverseLandscape");
            ConstantUtil.isDomestic = c.optBoolean("isDomestic");
            JSONObject custom = c.optJSONObject("customDefineParams");
            // Null when absent, which also clears a value from an earlier init.
            ConstantUtil.customDefineParams = custom == null ? null : CustomDefineParams.parseJSON(custom);
            JSONObject evaluation = c.optJSONObject("evaluationSystem");
            // Null when absent; per this method's rules, the built-in rating dialog is then used.
            ConstantUtil.newEvaluationSystemBean = evaluation == null ? null : NewEvaluationSystemBean.parseJSON(evaluation);
            // Cleared so the address can only come from this init's lookup.
            ConstantUtil.InitParams.aicsUrl = null;
        } catch (Exception e) {
            // Settings read before the failure stay set. The listener gets success false with "bad
            // config: " and the exception's message, and no lookup is made.
            BaseBean failure = new BaseBean();
            failure.setSuccess(false);
            failure.setMsg("bad config: " + e.getMessage());
            listener.onResult(failure);
            return;
        }
        // The language is applied only after the whole config has been read.
        Utils.setGameLanguage(app, ConstantUtil.InitParams.gameLanguage);
        CommonUtil.getAicsServerAddress(bean -> main.post(() -> {
            // The connection starts only on success and only while none has been bound. The
            // listener is told in every case.
            if (bean.isSuccess() && ConstantUtil.webSocketService == null) {
                startWebSocketService(app);
            }
            listener.onResult(bean);
        }));
    }

    /** Starts the live connection and publishes it in ConstantUtil.webSocketService once bound. */
    private static void startWebSocketService(Context app) {
        Intent intent = new Intent(app, WebSocketService.class);
        // Started so the service outlives its binding, and bound to reach its instance.
        // BIND_AUTO_CREATE creates it if needed.
        app.startService(intent);
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder is the service's own class, so the instance can be taken from it
                // directly.
                ConstantUtil.webSocketService = ((WebSocketService.JWebSocketClientBinder) service).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared when the service is lost, so the next successful init starts it again.
                ConstantUtil.webSocketService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    /** The chat with support; playerIssue (JSON with "showMsg", may be null) is sent as the player's first question. */
    public static void openChat(Activity activity, String playerIssue, boolean pullEvaluationPage) {
        Intent intent = new Intent(activity, IMActivity.class);
        intent.putExtra("should_pull_evaluation_page", pullEvaluationPage);
        // A null or empty question is left out, and the chat opens without a first question.
        if (!TextUtils.isEmpty(playerIssue)) {
            intent.putExtra("intent_key_player_issue", playerIssue);
        }
        activity.startActivity(intent);
    }

    /** The customer service's first screen: self-service entries, FAQ in focus and categories, contact us. */
    public static void openHelp(Activity activity) {
        activity.startActivity(new Intent(activity, HomeActivity.class));
    }

    public static void openFAQ(Activity activity, String faqId) {
        activity.startActivity(new Intent(activity, FAQDetailActivity.class).putExtra("url", "aics://detail?id=" + faqId));
    }

    public static void openForm(Activity activity, String formId) {
        activity.startActivity(new Intent(activity, FormCreateActivity.class).putExtra("url", "aics://form?id=" + formId));
    }

    /** queryUrl: the aics://recharge_record_query link the service hands out. */
    public static void openRechargeRecords(Activity activity, String queryUrl) {
        activity.startActivity(new Intent(activity, RechargeRecordActivity.class).putExtra("url", queryUrl));
    }

    public static void openRedemptionCode(Activity activity, String configId, String serverId, String playerId) {
        activity.startActivity(new Intent(activity, RedemptionCodeActivity.class).putExtra("config_id", configId)
                .putExtra("server_id", serverId).putExtra("player_id", playerId));
    }

    /** The network diagnose of the service's addresses; traceRoute adds the route to the service's host. */
    public static void openDiagnose(Activity activity, boolean traceRoute) {
        AICSDiagnoseManager.startDiagnose(activity, traceRoute);
    }

    /** A questionnaire, by its id; distributeId, serverId, playerId, regionId as the service hands them out (may be empty). */
    public static void openQuestionnaire(Activity activity, String questionnaireId, String distributeId, String serverId,
                                         String playerId, String regionId) {
        activity.startActivity(new Intent(activity, QuestionnaireActivity.class).putExtra("questionnaire_id", questionnaireId)
                .putExtra("distribute_id", distributeId).putExtra("server_id", serverId).putExtra("player_id", playerId)
                .putExtra("region_id", regionId));
    }

    /** The number of support messages not read yet; the listener also gets each later change of it. */
    public static void getUnreadMessageCount(Context context, IUnreadMessageCountListener listener) {
        // Stored in one shared field, so each call replaces the earlier listener; only the latest
        // gets later changes.
        ConstantUtil.gameUnreadMessageCountListener = listener;
        HttpApi.getInstance().getUnreadMessageCount(context,
                bean -> listener.onResult(((UnreadMessageCountBean) bean).getUnreadMessageCount()));
    }

    /** Reports another player's chat line; the listener gets the server's answer, or null when none came. */
    public static void report(Context context, String playerName, String reportedCharacterId, String reportedPlayerName,
                              String text, String reason, String channel, String serverId, String language, String remark,
                              long reportedTalkAt, IHttpRspDataListener<BaseDataBean> listener) {
        HttpApi.getInstance().report(context, playerName, reportedCharacterId, reportedPlayerName, text, reason, channel,
                serverId, language, remark, reportedTalkAt, listener);
    }

    /** Sends a log text to the collector the locator named. */
    public static void uploadLog(String content, IBaseBeanListener listener) {
        // init never sets collectorUrl from the config; this reads whatever value it holds at the
        // time of the call.
        HttpApi.getInstance().uploadLogToServer(ConstantUtil.InitParams.collectorUrl, content, listener);
    }
}
