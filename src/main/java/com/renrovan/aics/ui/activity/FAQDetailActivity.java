/*
 * Shows one FAQ entry whose id comes from the "url" intent extra. initView, called from
 * BaseActivity.onCreate, installs the shared message listener, sets the background, registers a
 * broadcast receiver, and wires the WebView and feedback buttons before calling initData. initData
 * fetches the server address when none is known and starts the WebSocket service if no shared
 * instance exists. It then calls getFaqDetailData, which records a view and renders the entry's
 * title and HTML. Back navigation stops the service this screen started, unregisters the receiver
 * and destroys the WebView before finishing.
 */
package com.renrovan.aics.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.renrovan.aics.bean.FAQDetailBean;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.utils.CommonUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.websocket.WebSocketService;

public class FAQDetailActivity extends BaseActivity {

    private static final String FEEDBACK_TYPE_SOLVED = "solved";
    private static final String FEEDBACK_TYPE_UNSOLVED = "unsolved";

    /**
     * onBackPressed returns this with RESULT_OK. Nothing is ever put into it.
     */
    private final Intent callbackData = new Intent();
    private WebView richTextView;
    private String faqId;
    private Intent bindIntent;
    private LinearLayout rootLayout;
    private GameNameReceiver gameNameReceiver;

    private RadioButton solvedBtn, unsolvedBtn;
    /**
     * Kept per instance only: feedback can be sent once per screen, and the choice is not saved.
     */
    private boolean hasSubmitFeedback = false;
    private String feedbackType;

    @Override
    protected void initView() {
        initGetMessageListener();

        rootLayout = findViewById("tgs_aics_faq_detail_root_layout");
        loadBackgroundImage(rootLayout, true);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("tgs_aics_game_name_update");
        gameNameReceiver = new GameNameReceiver();
        // Android 14 requires apps targeting it to state whether a runtime-registered receiver is
        // exported. Older versions use the call without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // The receiver is registered on the application context, so it outlives the activity
            // unless it is unregistered in onBackPressed or onDestroy.
            getApplicationContext().registerReceiver(gameNameReceiver, intentFilter, RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(gameNameReceiver, intentFilter);
        }

        richTextView = findViewById("tgs_aics_faqdetail_richtext");
        webViewConfig(richTextView);

        View contactUsBtn = findViewById("tgs_aics_faq_detail_contact_us");
        contactUsBtn.setOnClickListener(v -> startActivity(new Intent(FAQDetailActivity.this, IMActivity.class)));

        solvedBtn = findViewById("tgs_aics_faqdetail_solved_btn");
        unsolvedBtn = findViewById("tgs_aics_faqdetail_unsolved_btn");
        solvedBtn.setOnClickListener(v -> radioButtonListener(FEEDBACK_TYPE_SOLVED));
        unsolvedBtn.setOnClickListener(v -> radioButtonListener(FEEDBACK_TYPE_UNSOLVED));

        initData();

        setTitle(getString("tgs_aics_faq_detail_title"));
    }

    private void webViewConfig(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Consuming long clicks stops the WebView's text-selection menu.
        webView.setOnLongClickListener(v -> true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tap goes to handleUrlAction with no form message id. Returning true
                // keeps the WebView itself from navigating.
                handleUrlAction(url, "", false);
                return true;
            }
        });
    }

    private void radioButtonListener(String buttonType) {
        // The first tap sends the choice and records it. Later taps show a toast and restore the
        // recorded choice, because the click has already checked the tapped button. For example,
        // tap solved and then unsolved: the click checks unsolved, and this resets solved to on
        // and unsolved to off.
        if (hasSubmitFeedback) {
            if (feedbackType.equals(FEEDBACK_TYPE_SOLVED)) {
                solvedBtn.setChecked(true);
                unsolvedBtn.setChecked(false);
            } else if (feedbackType.equals(FEEDBACK_TYPE_UNSOLVED)) {
                solvedBtn.setChecked(false);
                unsolvedBtn.setChecked(true);
            }
            Utils.showToast(this, getString("tgs_aics_faq_detail_has_submit_feedback"));
        } else {
            hasSubmitFeedback = true;
            HttpApi.getInstance().faqDetailTap(FAQDetailActivity.this, faqId, buttonType);
            feedbackType = buttonType;
        }
    }

    private void initGetMessageListener() {
        // Replaces the process-wide listener so that chat messages arriving now are stashed in the
        // shared list. A withdraw removes the first stashed message with the same id, and other
        // message types are ignored.
        ConstantUtil.getMessageListener = newMessage -> {
            if (newMessage.getMessageType() == Message.MessageType.CHAT_WITHDRAW) {
                for (Message message : ConstantUtil.tmpStashMessageList) {
                    if (message.getMessageId().equals(newMessage.getMessageId())) {
                        ConstantUtil.tmpStashMessageList.remove(message);
                        break;
                    }
                }
            } else if (newMessage.getMessageType() == Message.MessageType.CHAT) {
                ConstantUtil.tmpStashMessageList.add(newMessage);
            }
        };
    }

    private void initData() {
        // When no server address is known, it is fetched first. The result is handled on the UI
        // thread, and a failure shows the error layout with retry.
        if (TextUtils.isEmpty(ConstantUtil.InitParams.aicsUrl)) {
            // 拉取AICS服务器地址
            CommonUtil.getAicsServerAddress(resultBean -> runOnUiThread(() -> {
                if (resultBean.isSuccess()) {
                    // The service starts only when no shared instance exists, so bindIntent stays
                    // null if another screen created it.
                    if (ConstantUtil.webSocketService == null) {
                        initWebSocket();
                    }
                    getFaqDetailData();
                } else {
                    showLoadErrorLayout(true);
                }
            }));
        } else {
            if (ConstantUtil.webSocketService == null) {
                initWebSocket();
            }
            getFaqDetailData();
        }
    }

    private void initWebSocket() {
        bindIntent = new Intent(this, WebSocketService.class);
        // Starting the service before binding keeps it running after the binding ends, until
        // stopService is called.
        startService(bindIntent);
        bindService(bindIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                WebSocketService.JWebSocketClientBinder binder = (WebSocketService.JWebSocketClientBinder) service;
                ConstantUtil.webSocketService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ConstantUtil.webSocketService = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void track() {
        HttpApi.getInstance().faqDetailTap(FAQDetailActivity.this, faqId, "tap");
    }

    private void getFaqDetailData() {
        String url = getIntent().getStringExtra("url");
        faqId = getUrlParamId(url);
        // A view event is sent on every load, including each retry.
        track();
        HttpApi.getInstance().getFAQDetailData(this, getUrlParamId(url), resultBean -> runOnUiThread(() -> {
            try {
                if (resultBean != null && resultBean.isSuccess()) {
                    if (resultBean instanceof FAQDetailBean) {
                        FAQDetailBean faqDetailBean = (FAQDetailBean) resultBean;
                        String content = faqDetailBean.getContent();
                        if (!TextUtils.isEmpty(content)) {
                            content = content + "<br/>";
                            // Wraps the content in a page that leads with the title as a bold 16px
                            // paragraph and a break.
                            content = "<!DOCTYPE html><html><head><style>p { margin: 0; }</style></head><body><p style=\"font-size:16px;\"><b>" + faqDetailBean.getTitle() + "</b></p><br/>" + content + "</body></html>";
                            hideLoading();
                            richTextView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                        } else {
                            // Empty content shows the error without a retry button. A failed or
                            // null result shows it with one.
                            hideLoading();
                            showLoadErrorLayout(false);
                        }
                    } else {
                        hideLoading();
                    }
                } else {
                    hideLoading();
                    showLoadErrorLayout(true);
                }
            } catch (Exception e) {
                hideLoading();
            }
        }));
    }

    @Override
    public void reloadData(View view) {
        super.reloadData(view);
        // showLoading also hides the error layout, and initData starts over, fetching the server
        // address again if it is still missing.
        showLoading();
        initData();
    }

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_faqdetail";
    }

    @Override
    public void onBackPressed() {
        try {
            // The service is stopped only if this screen started it. The receiver field is cleared
            // so that onDestroy does not unregister it twice.
            if (bindIntent != null) {
                stopService(bindIntent);
            }
            if (gameNameReceiver != null) {
                getApplicationContext().unregisterReceiver(gameNameReceiver);
                gameNameReceiver = null;
            }
        } catch (Exception e) {
        }

        // The WebView is blanked, cleared and destroyed before finish, and the field is nulled.
        if (richTextView != null) {
            richTextView.loadUrl("about:blank");
            richTextView.clearHistory();
            richTextView.clearCache(true);
            richTextView.destroy();
            richTextView = null;
        }

        setResult(Activity.RESULT_OK, callbackData);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Covers exits that skip onBackPressed. The null check avoids a second unregister after
        // back navigation.
        if (gameNameReceiver != null) {
            getApplicationContext().unregisterReceiver(gameNameReceiver);
            gameNameReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-installed when a started screen returns, so that this screen's handler is the shared
        // listener again.
        initGetMessageListener();
    }

    class GameNameReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A matching broadcast only re-applies the safe area and reloads the background. The
            // intent's contents are not read.
            loadBackgroundImage(rootLayout, true);
        }
    }
}
