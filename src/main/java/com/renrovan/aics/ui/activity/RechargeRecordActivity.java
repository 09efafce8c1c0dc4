/*
 * Shows a player's recharge records fetched over the shared WebSocket service and lets them send
 * feedback on one record. Outgoing messages go through sendMessage, which stores each callback by
 * message id in messageCallBackCacheMap. The global listener set in initGetMessageListener routes
 * replies back to those callbacks, or, when a reply carries a record list, stores it in
 * rechargeRecordBean and builds the paged list. Before the query and before each feedback, a
 * status message is sent first, and if the work order disallows chat the evaluation prompt in
 * tipsDialog is shown instead. Chat messages that arrive meanwhile are stashed in ConstantUtil.
 */
package com.renrovan.aics.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrovan.aics.adapter.RechargeRecordAdapter;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.RechargeRecordBean;
import com.renrovan.aics.listener.ISendMessageListener;
import com.renrovan.aics.thirdtool.htmlspanner.HtmlSpanner;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.ui.dialog.TipsDialog;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeRecordActivity extends BaseActivity {
    private ListView lvRecord;
    private RechargeRecordAdapter adapter;
    private LoadingDialog feedbackLoadingDialog;
    /**
     * Query address taken from the "url" extra; it goes into the record query and is also fed to
     * getUrlParamProvider for both the query and feedback messages.
     */
    private String url;
    /**
     * Number of pages currently shown, starting at 1; the list shows pageSize * currentPage
     * records until that reaches the total.
     */
    private int currentPage = 1;
    private RechargeRecordBean rechargeRecordBean;
    private TipsDialog tipsDialog;
    /**
     * Callbacks keyed by the id of the message they were sent with; entries are only added here,
     * so a later record reply can still be matched by its query message id.
     */
    private final Map<String, ISendMessageListener> messageCallBackCacheMap = new HashMap<>();

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_recharge_record";
    }

    /**
     * Builds the evaluation prompt and sends a status check. When the reply's work order says chat
     * is not allowed, the prompt is shown and no query is made; otherwise, including when the
     * check fails, initData loads the records.
     */
    private void tipsDialogConfig() {
        tipsDialog = new TipsDialog(this);
        tipsDialog.setTitle(getString("tgs_aics_force_evaluate_title"));
        tipsDialog.setContent(getString("tgs_aics_force_evaluate_content"));
        tipsDialog.setLeftButton(getString("tgs_aics_force_evaluate_left_btn_text"), view -> tipsDialog.dismiss());
        // Confirming closes the prompt and opens IMActivity with should_pull_evaluation_page set
        // to true.
        tipsDialog.setRightButton(getString("tgs_aics_force_evaluate_right_btn_text"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                Intent intent = new Intent(RechargeRecordActivity.this, IMActivity.class);
                intent.putExtra("should_pull_evaluation_page", true);
                startActivity(intent);
            }
        });
        sendMessage(Message.createStatusMessage(), (isSuccess, code, msg, receiptMessage) -> runOnUiThread(() -> {
            hideLoading();
            if (isSuccess) {
                if (receiptMessage.getWorkOrderInfo() != null && !receiptMessage.getWorkOrderInfo().isCanChat()) {
                    if (!tipsDialog.isShowing()) {
                        tipsDialog.show();
                    }
                } else {
                    initData();
                }
            } else {
                initData();
            }
        }));
    }

    @Override
    protected void initView() {
        loadBackgroundImage((ViewGroup) findViewById("tgs_aics_faq_recharge_query_root_layout"), true);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // The listener is installed before tipsDialogConfig sends its status message, so the reply
        // can reach the callback stored for it.
        initGetMessageListener();
        tipsDialogConfig();

        lvRecord = (ListView) findViewById("tgs_aics_recharge_record_lv");
        adapter = new RechargeRecordAdapter(this, new ArrayList<>());
        lvRecord.setAdapter(adapter);
        setTitle(getString("tgs_aics_recharge_query_title"));
    }

    /**
     * Returns the first pageSize * currentPage records as a view of the full list. Callers use it
     * only while that product is below the record count, since a larger end index makes subList
     * throw IndexOutOfBoundsException.
     */
    private List<RechargeRecordBean.RecordsList> getRecordList() {
        List<RechargeRecordBean.RecordsList> recordsLists = rechargeRecordBean.getRecordsLists().subList(0, rechargeRecordBean.getPageSize() * currentPage);
        return recordsLists;
    }

    /**
     * Installs one global listener for all incoming messages, replacing any previous one in
     * ConstantUtil. Three cases are tried in order: a receipt for a message this screen sent runs
     * its stored callback; content carrying a recharge record whose query id matches a sent
     * message fills the list on the UI thread; anything else is handled as chat.
     */
    private void initGetMessageListener() {
        ConstantUtil.getMessageListener = message -> {
            ISendMessageListener messageListener = messageCallBackCacheMap.get(message.getMessageId());
            if (messageListener != null && message.getMessageReceiptBean() != null) {
                messageListener.onResult(message.getMessageReceiptBean().isSuccess(), message.getMessageReceiptBean().getErrCode(), message.getMessageReceiptBean().getErrorMsg(), message);
            } else if (message.getMessageContent().getRechargeRecordBean() != null
                    && messageCallBackCacheMap.containsKey(message.getMessageContent().getRechargeRecordBean().getQueryMessageId())) {
                // The tips icon appears only when the reply has query tips, and the error layout
                // appears when the list is null or empty.
                runOnUiThread(() -> {
                    rechargeRecordBean = message.getMessageContent().getRechargeRecordBean();
                    if (rechargeRecordBean != null && !TextUtils.isEmpty(rechargeRecordBean.getQueryTips())) {
                        showTipsIcon(view -> showBottomDialog(rechargeRecordBean.getQueryTips()));
                    }
                    if (rechargeRecordBean != null && rechargeRecordBean.getRecordsLists() != null && rechargeRecordBean.getRecordsLists().size() > 0) {
                        updateUI();
                    } else {
                        showLoadErrorLayout(false);
                    }
                });
            } else {
                // A withdrawn chat message removes its stashed copy by id; returning right after
                // the single removal stops the for-each from going on over the changed list.
                if (message.getMessageType() == Message.MessageType.CHAT_WITHDRAW) {
                    for (Message tmpMessage : ConstantUtil.tmpStashMessageList) {
                        if (tmpMessage.getMessageId().equals(message.getMessageId())) {
                            ConstantUtil.tmpStashMessageList.remove(tmpMessage);
                            return;
                        }
                    }
                } else if (message.getMessageType() == Message.MessageType.CHAT) {
                    // Other chat messages are kept in the shared stash while this screen owns the
                    // listener.
                    ConstantUtil.tmpStashMessageList.add(message);
                }
            }
        };
    }

    /**
     * Sends the record query. The callback only hides the loading view, since the records arrive
     * later as a separate message handled by the listener.
     */
    private void initData() {
        showLoading();
        sendMessage(Message.createRechargeRecordQueryMessage(url, getUrlParamProvider(url)), (isSuccess, code, msg, receiptMessage) -> runOnUiThread(() -> {
            try {
                hideLoading();
            } catch (Exception e) {
            }
        }));
    }

    /**
     * Shows the query tips in a bottom sheet that is full width and half the screen tall, and
     * closes when touched outside.
     */
    private void showBottomDialog(String text) {
        Dialog dialog = new Dialog(this, ResourceUtil.getStyle(this, "BottomDialog"));
        View view = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_layout_bottom_tips_dialog"), null);
        TextView tvTips = (TextView) view.findViewById(ResourceUtil.getId(this, "tgs_aics_tips_txt"));
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());
        // The HTML is parsed off the UI thread and set on the text view when ready, so the dialog
        // can appear before its text does.
        ThreadPoolUtils.getInstance().execute(() -> {
            // The tips are wrapped in a full document whose style removes paragraph margins.
            CharSequence charSequence = getClickableHtml("<!DOCTYPE html><html><head><style>p { margin: 0; }</style></head><body>" + text + "</body></html>");
            runOnUiThread(() -> tvTips.setText(charSequence));
        });
        dialog.setContentView(view);
        // Read after setContentView, which attaches the view to the dialog window and gives it the
        // layout params resized here.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels / 2;
        view.setLayoutParams(layoutParams);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(ResourceUtil.getStyle(this, "BottomDialog_Animation"));
        dialog.show();
    }

    /**
     * Parses the HTML with HtmlSpanner. For each link span found, it lays a ClickableSpan over the
     * same range with the same flags, so taps go to handleUrlAction with that link's URL.
     */
    private CharSequence getClickableHtml(String html) {
        Spanned spanned = new HtmlSpanner().fromHtml(html);
        SpannableStringBuilder spannable = new SpannableStringBuilder(spanned);
        URLSpan[] urlSpan = spannable.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan span : urlSpan) {
            setLinkClickable(spannable, span);
        }
        return spannable;
    }

    private void setLinkClickable(SpannableStringBuilder builder, URLSpan span) {
        int start = builder.getSpanStart(span);
        int end = builder.getSpanEnd(span);
        int flags = builder.getSpanFlags(span);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handleUrlAction(span.getURL(), "", false);
            }
        };
        builder.setSpan(clickableSpan, start, end, flags);

    }


    private void mockData() {
        List<RechargeRecordBean.RecordsList> recordsLists = new ArrayList<>();
        for (int index = 0; index < 10; index++) {
            recordsLists.add(new RechargeRecordBean.RecordsList("TGS.IPA2023000" + index, "2020-03-0" + index, "2020-03-0" + index, "100", "$", "已完成（已发货）", "#336699"));
        }
        rechargeRecordBean = new RechargeRecordBean(3, 100, 7, 50, "", "tishi", recordsLists);
    }

    /**
     * Shows all records if they fit on one page, or else only the first page. It adds a header
     * stating the recent-days and maximum-count limits, and adds a load-more footer only when the
     * records exceed one page.
     */
    private void updateUI() {
        if (rechargeRecordBean.getPageSize() >= rechargeRecordBean.getRecordsLists().size()) {
            adapter.setData(rechargeRecordBean.getRecordsLists());
        } else {
            adapter.setData(getRecordList());
        }
        View view = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_recharge_record_list_head"), null);
        ((TextView) view.findViewById(ResourceUtil.getId(this, "tgs_aics_recharge_record_tips"))).setText(String.format(getString("tgs_aics_recharge_query_tips"), rechargeRecordBean.getRecentRecordInDays(), rechargeRecordBean.getMaxRecordLimit()));
        lvRecord.addHeaderView(view);
        if (rechargeRecordBean.getRecordsLists() != null && rechargeRecordBean.getRecordsLists().size() > 0 && rechargeRecordBean.getRecordsLists().size() > rechargeRecordBean.getPageSize()) {
            View lvFooterView = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_recharge_record_list_foot"), null);
            View btnLoadMore = lvFooterView.findViewById(ResourceUtil.getId(this, "tgs_aics_load_more_btn"));
            btnLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap grows the list by one page. For example, with pageSize 3 and 10
                    // records, taps show 6, then 9. At page 4 the end index 12 reaches the total,
                    // so all 10 are shown and the footer turns invisible while still holding its
                    // space.
                    if (adapter.getCount() < rechargeRecordBean.getRecordsLists().size()) {
                        currentPage++;
                        // The strict less-than keeps getRecordList's end index inside the list; an
                        // equal or larger value falls through to showing the full list.
                        if ((rechargeRecordBean.getPageSize() * currentPage) < rechargeRecordBean.getRecordsLists().size()) {
                            adapter.setData(getRecordList());
                        } else {
                            adapter.setData(rechargeRecordBean.getRecordsLists());
                            lvFooterView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            lvRecord.addFooterView(lvFooterView);
        }
    }

    private void sendMessage(Message message, ISendMessageListener messageListener) {
        // The callback is stored before sending, so a fast reply can still find it. Without a
        // socket service the callback runs at once with code -1 and a null message, so callbacks
        // must not use receiptMessage when the call fails.
        messageCallBackCacheMap.put(message.getMessageId(), messageListener);
        if (ConstantUtil.webSocketService != null) {
            ConstantUtil.webSocketService.sendMsg(Message.message2JsonStr(message));
        } else {
            Log.e("aics.RRecordActivity", "sendMessage null webSocketService");
            messageListener.onResult(false, -1, "Null WebSocketService", null);
        }
    }

    /**
     * Shows a loading dialog and checks status. When chat is disallowed it shows the evaluation
     * prompt instead of sending feedback; a failed check still goes on to feedback.
     */
    public void feedbackCheckWorkOrderStatus(RechargeRecordBean.RecordsList recordsList) {
        showLoadingDialog();
        sendMessage(Message.createStatusMessage(), (isSuccess, code, msg, receiptMessage) -> runOnUiThread(() -> {
            if (isSuccess) {
                // receiptMessage is read only when the call succeeds, since the failure path passes null.
                if (receiptMessage.getWorkOrderInfo() != null && !receiptMessage.getWorkOrderInfo().isCanChat()) {
                    if (feedbackLoadingDialog != null && feedbackLoadingDialog.isShowing()) {
                        feedbackLoadingDialog.dismiss();
                    }
                    if (!tipsDialog.isShowing()) {
                        tipsDialog.show();
                    }
                } else {
                    feedback(recordsList);
                }
            } else {
                feedback(recordsList);
            }
        }));
    }

    /**
     * Sends the record as feedback. It first closes the loading dialog, then on success opens
     * IMActivity and otherwise shows the returned error text as a toast.
     */
    public void feedback(RechargeRecordBean.RecordsList bean) {
        sendMessage(Message.createFeedbackRechargeRecordMessage(bean, getUrlParamProvider(url)), (isSuccess, code, msg, receiptMessage) -> runOnUiThread(() -> {
            try {
                if (feedbackLoadingDialog != null && feedbackLoadingDialog.isShowing()) {
                    feedbackLoadingDialog.dismiss();
                }
                if (isSuccess) {
                    Intent intent = new Intent(RechargeRecordActivity.this, IMActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showToast(RechargeRecordActivity.this, msg);
                }
            } catch (Exception e) {
            }
        }));
    }

    /**
     * Replaces any showing loading dialog with a new one and schedules a dismiss after 8000 ms, so
     * the dialog closes even if no reply comes.
     */
    private void showLoadingDialog() {
        try {
            if (feedbackLoadingDialog != null && feedbackLoadingDialog.isShowing()) {
                feedbackLoadingDialog.dismiss();
                feedbackLoadingDialog = null;
            }
            feedbackLoadingDialog = new LoadingDialog(RechargeRecordActivity.this);
            feedbackLoadingDialog.show();
            // Handler() binds to the calling thread's looper, so the delayed dismiss runs on the
            // UI thread when this is called from it.
            new Handler().postDelayed(() -> {
                if (feedbackLoadingDialog != null && feedbackLoadingDialog.isShowing()) {
                    feedbackLoadingDialog.dismiss();
                }
            }, 8000);
        } catch (Exception e) {
        }
    }

    /**
     * Reinstalls this screen's listener if the global one has been set to null in the meantime.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ConstantUtil.getMessageListener == null) {
            initGetMessageListener();
        }
    }
}
