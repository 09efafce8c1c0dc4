/*
 * Runs a customer-support chat screen: it shows the conversation in a RecyclerView and sends text,
 * emoji tags, images, videos, issue reports, log files and ratings. Outgoing messages are
 * serialised to JSON and written to ConstantUtil.webSocketService, and incoming ones arrive
 * through the ConstantUtil.getMessageListener slot. Every send goes through sendMessage or
 * preBuildMessage, which store a result callback in messageCallBackCacheMap under the message id.
 * The handler from initGetMessageListener looks that id up for each incoming message and either
 * fires the callback or treats the message as a new, withdrawn or other message. The messages list
 * is the single data source handed to the adapter, and both the send and receive paths edit it.
 * Startup order matters: initView registers the media picker, wires the views and calls initData,
 * which installs the incoming handler before any request is sent and, after 500 ms, fetches
 * history and then checks whether the work order still allows chatting.
 */
package com.renrovan.aics.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.renrovan.aics.adapter.EmotionAdapter;
import com.renrovan.aics.adapter.MessageRecyclerAdapter;
import com.renrovan.aics.bean.EvaluationSystemBean;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.NewEvaluationSystemBean;
import com.renrovan.aics.bean.UploadResultBean;
import com.renrovan.aics.emotionkeyboard.EmotionKeyboard;
import com.renrovan.aics.http.HttpPostMultipart;
import com.renrovan.aics.imageselector.CustomImgPickerPresenter;
import com.renrovan.aics.listener.ISendMessageListener;
import com.renrovan.aics.selecttext.SelectTextHelper;
import com.renrovan.aics.thirdtool.nps.NpsRatingBar;
import com.renrovan.aics.thirdtool.ratingbar.BaseRatingBar;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.ui.dialog.TipsDialog;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.widget.FlowLayout;
import com.ypx.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class IMActivity extends BaseActivity {
    private static final String TAG = "aics.IMActivity"; //message view & send
    /**
     * Intent extra key read in initData after history loads; a non-blank value is trimmed, removed
     * from the intent and sent through sendDiagnoseLogFile as a file message.
     */
    public static final String LABEL_DIAGNOSE_UPLOAD_URL = "DiagnoseUploadUrl";

    private int lastVisibleItemPosition = 0;//标记上次滑动位置
    /**
     * Passed to the adapter and checked in onActivityResult for form results. It holds the same
     * value as IM_REQUEST_STORAGE, so onRequestPermissionsResult's check against this constant
     * also matches the storage permission request.
     */
    private static final int IM_REQUEST_CODE = 10001;
    private boolean scrollFlag = false;
    private RefreshLayout refreshLayout;
    private LinearLayout inputLayout;
    private View inputDivideLine;
    private TextView tvTagRemark;
    private FrameLayout editLayout;
    private Button submitBtn;
    private FlowLayout tagFlowLayout;
    private FrameLayout emotionLayout;
    private EmotionKeyboard emotionKeyboard;
    private EditText edInput;
    public RecyclerView messageRecyclerView; //消息列表
    private MessageRecyclerAdapter messageRecyclerAdapter; //消息列表Adapter
    /**
     * Request code for the READ_EXTERNAL_STORAGE request made in imgPick on API 32 and below.
     */
    private static final int IM_REQUEST_STORAGE = 10001;

    private CustomImgPickerPresenter customImgPickerPresenter;
    private EditText editText;
    private TextView tvWordCount;
    /**
     * The one list handed to messageRecyclerAdapter through setData. The send paths, the
     * incoming-message handler, history loading and the form-result path all add to it or remove
     * from it, and most of these edits are followed by refreshUI or notifyDataSetChanged.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Maps a message id to the callback for that request. An incoming message with the same id is
     * routed to the callback instead of being shown. A null listener can be stored (initData sends
     * the work-order request with null); get then returns null and the reply falls through to the
     * unsolicited branch.
     */
    private final Map<String, ISendMessageListener> messageCallBackCacheMap = new HashMap<>();
    /**
     * Replaced with the input limit of the current content config each time the score changes. A
     * value of zero or less turns off truncation in the rating text watcher and hides the word
     * counter.
     */
    private int evaluationSystemMaxWordCount = 1000;// 评价系统，输入文字的最大字符数
    /**
     * Ids of the checked tag checkboxes (each box's view id is set to its tag id). It is cleared
     * whenever the tag row is rebuilt for a new score, and it is turned into the int[] sent with
     * the rating.
     */
    private List<Integer> tagList = new ArrayList();
    private BaseRatingBar ratingBar;
    private NpsRatingBar npsRatingBar;
    /**
     * Last NPS progress value, seeded with the default score. The submit button reads it when the
     * NPS style is active.
     */
    private int npsRatingScore;
    private boolean hasResetCheckBoxHeight = false;
    private Dialog bottomDialog;
    private TipsDialog tipsDialog;

    /**
     * Comes from the launching intent. If the work order can no longer chat, inputLayoutConfig
     * opens the rating flow directly instead of the tips dialog; if chat is still allowed, an
     * expired toast is shown instead.
     */
    private boolean shouldPullEvaluationPage = false;

    /**
     * Either the star or the NPS style. It is set in initDialogView and decides which widget the
     * submit button reads the score from.
     */
    private String evaluationSystemStyle = ConstantUtil.EvaluationSystemStyle.star;
    /**
     * Content rules (tags, input, limits) for the currently selected score. While it is null, the
     * submit-button checks are skipped and the word counter stays hidden.
     */
    private EvaluationSystemBean.EvaluateContentConfigs evaluateContentConfigs;
    /**
     * Starts at the current real time and is sent with each history request. After every non-empty
     * page it is set to the timestamp of that page's element 0, so the next pull-to-refresh
     * request continues from there.
     */
    private long lastGetHistoryMessageTimestamp = Utils.getRealTimeStamp();//标记上次获取历史记录的时间戳，用于拉取更多历史记录使用
    /**
     * Names of the asset files in the tgsemoji folder. A grid position indexes this list both for
     * display and for the tag inserted on click.
     */
    private ArrayList<String> emojiList = new ArrayList<>();
    private ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;

    /**
     * Returns the layout name the base class inflates for this screen.
     */
    @Override
    protected String getViewName() {
        return "tgs_aics_activity_im"; // 界面id
    }

    /**
     * Sets up the screen in a fixed order. The media picker is registered first, because the
     * Activity Result API requires registration before the activity is started. Then come the
     * header, list, input and insets wiring; initData, which starts the delayed history fetch; and
     * finally the emoji keyboard, grid and bitmap map. The history callback runs 500 ms later, so
     * the fields set after initData exist by then.
     */
    @Override
    protected void initView() {
        //android 13 以上新特性
        pickMultipleMedia = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(9/* 图片最大数量 */), uris -> {
            // 返回的 uris
            if (!uris.isEmpty()) {
                // Reached only when the system picker (limited to 9 items) returns at least one
                // URI; a cancelled pick delivers an empty list and nothing happens. Each URI is
                // turned into a filesystem path and a video flag, because dealImagePickComplete
                // and uploadFile work with paths.
                ArrayList<ImageItem> selectedData = new ArrayList<>();
                for (Uri uri : uris) {
                    ImageItem imageItem = new ImageItem();
                    String realPathFromURI = Utils.getRealPathFromURI(IMActivity.this, uri);
                    imageItem.setPath(realPathFromURI);
                    imageItem.setVideo(Utils.isVideoType(IMActivity.this, uri));
                    selectedData.add(imageItem);
                }
                // Before anything is uploaded, a status request asks whether the work order still
                // allows chatting. If it succeeds and reports canChat false, input is hidden and
                // the tips dialog is shown instead of sending. If the request itself fails, the
                // files are sent anyway.
                sendMessage(Message.createStatusMessage(), (isSuccess, errCode, errMsg, message) ->
                        runOnUiThread(() -> {
                            if (isSuccess) {
                                if (message.getWorkOrderInfo() != null && !message.getWorkOrderInfo().isCanChat()) {
                                    setInputLayoutVisible(false);
                                    if (!tipsDialog.isShowing()) {
                                        tipsDialog.show();
                                    }
                                } else {
                                    dealImagePickComplete(selectedData);
                                }
                            } else {
                                dealImagePickComplete(selectedData);
                            }
                        }));
            }
        });

        //设置App名称到标题栏
        setAppNameTitle();
        // Read once here; inputLayoutConfig consults it after history has loaded.
        shouldPullEvaluationPage = getIntent().getBooleanExtra("should_pull_evaluation_page", false);
        LinearLayout linearLayout = findViewById("tgs_aics_im_root_layout");
        loadBackgroundImage(linearLayout, false);
        addSystemUiVisibilityChangeListener(linearLayout);
        customImgPickerPresenter = new CustomImgPickerPresenter();
        LinearLayout toNewestMessageLayout = findViewById("tgs_aics_im_to_newest_message_layout");
        // Jump-to-newest button: smooth-scrolls to the last adapter index and hides itself. The
        // scroll listener shows it again whenever the list is not at the bottom.
        toNewestMessageLayout.setOnClickListener((view) -> {
            if (messageRecyclerView.getAdapter() != null) {
                messageRecyclerView.smoothScrollToPosition(messageRecyclerView.getAdapter().getItemCount() - 1);
            }
            toNewestMessageLayout.setVisibility(View.GONE);
        });

        refreshLayout = findViewById("tgs_aics_refresh_layout");
        ClassicsHeader header = findViewById("tgs_aics_refresh_classic_header");
        header.setEnableLastTime(false);
        // Hides the header's text title and centres the arrow. CENTER_IN_PARENT is given -1, the
        // RelativeLayout value for true, and the START_OF and LEFT_OF rules are removed so the
        // arrow is no longer pinned beside the hidden title.
        if (refreshLayout.getRefreshHeader() != null) {
            //将加载信息隐藏和向上的箭头移动到中间
            refreshLayout.getRefreshHeader().getView().findViewById(ClassicsHeader.ID_TEXT_TITLE).setVisibility(View.GONE);
            ImageView pullToLoadArrow = refreshLayout.getRefreshHeader().getView().findViewById(ClassicsHeader.ID_IMAGE_ARROW);
            RelativeLayout.LayoutParams arrowLp = (RelativeLayout.LayoutParams) pullToLoadArrow.getLayoutParams();
            arrowLp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            arrowLp.removeRule(RelativeLayout.START_OF);
            arrowLp.removeRule(RelativeLayout.LEFT_OF);
            pullToLoadArrow.setLayoutParams(arrowLp);
            ImageView loadingProgress = refreshLayout.getRefreshHeader().getView().findViewById(ClassicsHeader.ID_IMAGE_PROGRESS);
            // Reads the arrow's params again (the same object edited just above) and assigns them
            // to the progress image, so both images end up sharing one centred params instance.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pullToLoadArrow.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            layoutParams.removeRule(RelativeLayout.START_OF);
            layoutParams.removeRule(RelativeLayout.LEFT_OF);
            loadingProgress.setLayoutParams(layoutParams); // 应用布局参数
        }
        // Pull-to-refresh asks for an older page using lastGetHistoryMessageTimestamp. The result
        // is handled on the UI thread and then held for 1000 ms before being merged. finishRefresh
        // runs on success, on failure and on an empty page, so the spinner always stops.
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            getHistoryMessage((isSuccess, errCode, errMsg, message) -> runOnUiThread(() -> {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (isSuccess) {
                        if (message.getHistoryMessageList() != null && message.getHistoryMessageList().size() > 0) {
                            // Older messages are passed to the adapter together with the refresh
                            // header's current height, and the cursor moves to element 0 of the
                            // page for the next pull.
                            messageRecyclerAdapter.addHistoryData(message.getHistoryMessageList(), header.getHeight());
                            lastGetHistoryMessageTimestamp = message.getHistoryMessageList().get(0).getTimestamp();
                        }
                    }
                    refreshlayout.finishRefresh();
                }, 1000);
            }));
        });

        messageRecyclerView = findViewById("tgs_aics_im_message_recycler_view");
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        messageRecyclerAdapter = new MessageRecyclerAdapter(this, messages, IM_REQUEST_CODE);
        messageRecyclerView.setAdapter(messageRecyclerAdapter);
        // canScrollVertically(1) is false only when nothing is left below, so the jump-to-newest
        // button is hidden at the bottom and shown anywhere above it.
        messageRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                boolean notVisible = !recyclerView.canScrollVertically(1);
                toNewestMessageLayout.setVisibility(notVisible ? View.GONE : View.VISIBLE);
            }
        });

        messageRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // On ACTION_DOWN over a message row, the soft keyboard is hidden and a visible
                // emoji panel slides down for 200 ms, becoming GONE when the animation ends. The
                // method returns false, so the list still receives the scroll and click.
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    // Check if the touch is on an item
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    if (child != null) {
                        Utils.hideKeyboard(IMActivity.this, rv);
                        if (emotionLayout != null && emotionLayout.isShown()) {
                            TranslateAnimation slideBottom = buildSlideDownAnimation();
                            emotionLayout.startAnimation(slideBottom);
                            slideBottom.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    emotionLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });
                        }
                    }
                }
                // Never intercept, let the RecyclerView handle the event
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

        ImageView imgPick = findViewById("tgs_aics_im_img_pick");
        //Click event
        imgPick.setOnClickListener(v -> imgPick());

        ImageView emoji = findViewById("tgs_aics_im_message_emoji");
        ImageView send = findViewById("tgs_aics_im_message_send");
        // Starts disabled; the input's text watcher enables it only while the text has
        // non-whitespace content.
        send.setEnabled(false);
        //Click event
        send.setOnClickListener(v -> {
            // Whitespace-only text is ignored, but non-blank text is sent untrimmed. sendMessage
            // adds the CHAT message to the list, refreshUI scrolls to it, and clearing the input
            // makes the watcher disable the button again.
            String content = edInput.getText().toString();
            //文本操作
            if (content.trim().isEmpty()) {
                return;
            }
            sendMessage(Message.createMessageWithText(content), this::handleMessageSendResult);
            refreshUI();
            edInput.setText("");

        });

        edInput = findViewById("tgs_aics_im_message_input");
        edInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank text after trimming disables send; for example, "  " disables it and " a"
                // enables it.
                if (edInput.getText().toString().trim().isEmpty()) {
                    send.setEnabled(false);
                } else {
                    send.setEnabled(true);
                }
            }
        });
        inputDivideLine = findViewById("tgs_aics_im_message_input_divider");
        inputLayout = findViewById("tgs_aics_im_message_input_layout");
        tipsDialogConfig();
        //适配安卓15
        if (getApplicationInfo().targetSdkVersion >=  Build.VERSION_CODES.VANILLA_ICE_CREAM &&
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM && !ConstantUtil.isLandscape && !ConstantUtil.isReverseLandscape){
            // Applied only when both the target SDK and the device are at API 35 or higher and the
            // screen is in portrait. The input bar's bottom padding follows the keyboard, while
            // the decor view keeps the insets it is given.
            getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
                Insets imeInsets = insets.getInsets(WindowInsets.Type.ime());
                Insets systemBars = insets.getInsets(WindowInsets.Type.navigationBars());
                int indent = Math.max(systemBars.bottom, imeInsets.bottom);
                // Only the keyboard height above the navigation bar is used, plus 8 dp. For
                // example, a 48 px bar with a 900 px keyboard gives 900 - 48 + 8 dp; with the
                // keyboard closed, max(48, 0) - 48 leaves just 8 dp.
                indent = indent - systemBars.bottom + Utils.dp2px(8f);
                inputLayout.setPadding(inputLayout.getPaddingLeft(), inputLayout.getPaddingTop(), inputLayout.getPaddingRight(), indent);
                return insets;
            });
        }
        // Called before the emoji views are set up. Its history request is posted 500 ms later, so
        // emotionLayout and the keyboard exist by the time replies arrive.
        initData();
        emojiList = Utils.getListOfAssetsCertainFolder(this, "tgsemoji");
        emotionLayout = findViewById("tgs_aics_im_emoji_layout");
        // Binds the emoji panel, content area, input and emoji button into one keyboard
        // controller. The navigation-bar height comes from the base class, and onBackPressed gives
        // this controller first claim on the back key.
        emotionKeyboard = EmotionKeyboard.with(this)
                .setEmotionView(emotionLayout)
                .bindToContent(findViewById("tgs_aics_im_message_layout"))
                .bindToEditText(edInput)
                .bindToEmotionButton(emoji)
                .setNavigationBarHeight(navigationBarHeight)
                .build();
        View emojiDelete = findViewById("tgs_aics_im_emoji_delete");
        // Dispatches a single DEL key-down to the input, so the delete key in the emoji panel
        // works like backspace at the cursor.
        emojiDelete.setOnClickListener(view -> {
            edInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        });
        initEmotionGrid();
        //初始化表情配置
        try {
            // Builds a map from each emoji's tag, with each square bracket preceded by a backslash
            // (the regex-escaped form of "[name]"), to the bitmap decoded from tgsemoji/name.png.
            // If any asset fails to open, the exception skips putAllEmojiMap, so no emoji are
            // registered at all.
            Map<String, Bitmap> emojiMap = new HashMap<>();
            for (String it : emojiList) {
                String key = "\\[" + it + "\\]";
                Bitmap emojiBitmap = BitmapFactory.decodeStream(getAssets().open("tgsemoji/" + it + ".png"));
                emojiMap.put(key, emojiBitmap);
            }
            SelectTextHelper.putAllEmojiMap(emojiMap);
        } catch (Exception ignored) {
        }

    }

    /**
     * Moves the view down by 100% of its own height over 200 ms; the caller hides it when the
     * animation ends.
     */
    private TranslateAnimation buildSlideDownAnimation() {
        TranslateAnimation mHideAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mHideAction.setDuration(200);
        return mHideAction;
    }

    /**
     * Fills the emoji grid from emojiList, using 12 columns in landscape and the layout's own
     * column count otherwise.
     */
    private void initEmotionGrid() {
        GridView gvBaseExpression = findViewById("tgs_aics_im_emoji_grid_view");
        if (ConstantUtil.isLandscape) {
            gvBaseExpression.setNumColumns(12);
        }
        gvBaseExpression.setOnItemClickListener((parent, view, position, id) -> {
            try {//插入的表情
                // Inserts "[name]" at the cursor and restyles the whole text through
                // Utils.getEmotionContent. For example, "hi" with the cursor at 2 and name smile
                // becomes "hi[smile]" with the cursor at 2 + 7 = 9. A selection of -1 makes insert
                // throw, and the swallowed exception leaves the text unchanged.
                int selection = edInput.getSelectionStart();
                String emojiStr = "[" + emojiList.get(position) + "]";
                String oldStr = edInput.getText().toString();
                StringBuilder newStr = new StringBuilder(oldStr);
                newStr.insert(selection, emojiStr);
                edInput.setText(Utils.getEmotionContent(this, edInput, newStr.toString()));
                edInput.setSelection(selection + emojiStr.length());
            } catch (Exception ignored) {
            }
        });
        EmotionAdapter emotionAdapter = new EmotionAdapter(this, emojiList);
        gvBaseExpression.setAdapter(emotionAdapter);
    }

    /**
     * The left button only closes the dialog. The right button asks the server for a rating form,
     * and that request's callback opens the rating dialog.
     */
    private void tipsDialogConfig() {
        tipsDialog = new TipsDialog(this);
        tipsDialog.setTitle(getString("tgs_aics_force_evaluate_title"));
        tipsDialog.setContent(getString("tgs_aics_force_evaluate_content"));
        tipsDialog.setLeftButton(getString("tgs_aics_force_evaluate_left_btn_text"), view -> {
            tipsDialog.dismiss();
        });
        tipsDialog.setRightButton(getString("tgs_aics_force_evaluate_right_btn_text"), view -> {
            createRatingRequestMessage();
        });
    }

    /**
     * Sends a rating request. On success, it searches the list for the message whose content id
     * equals the reply's rating message id and passes it, or null, to showBottomDialog; a form
     * already committed then shows only the thank-you dialog. On failure it shows the expired
     * toast and restores the input bar.
     */
    private void createRatingRequestMessage() {
        sendMessage(Message.createRatingRequestMessage(), (isSuccess, errCode, errMsg, message) -> runOnUiThread(() -> {
            if (isSuccess) {
                Message formMessage = null;
                try {
                    for (Message historyMessage : messages) {
                        if (historyMessage.getMessageContent() == null) {
                            continue;
                        }
                        if (historyMessage.getMessageContent().getMessageId().equals(message.getRatingMessageId())) {
                            formMessage = historyMessage;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                }
                //确保在评价弹窗弹出生效的情况下，无论是否已打开评价系统都关闭提示弹窗
                tipsDialog.dismiss();
                // Dismissing the tips dialog first and guarding on isShowing keeps a second tap
                // from stacking another rating dialog.
                if (null == bottomDialog || !bottomDialog.isShowing()) {
                    showBottomDialog(formMessage);
                }
            } else {
                if (tipsDialog.isShowing()) {
                    tipsDialog.dismiss();
                }
                Utils.showToast(this, getString("tgs_aics_expired_tips"));
                setInputLayoutVisible(true);
            }
        }));
    }

    /**
     * INVISIBLE rather than GONE keeps the input bar's space in the layout, so the list does not
     * resize when chat is locked or unlocked.
     */
    private void setInputLayoutVisible(boolean visible) {
        if (visible) {
            inputDivideLine.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
        } else {
            inputDivideLine.setVisibility(View.INVISIBLE);
            inputLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks for work-order status and sets the input bar. If chat is closed, the bar is hidden and
     * either the rating flow (when shouldPullEvaluationPage) or the tips dialog opens. If chat is
     * open, the bar is shown, with an expired toast when a rating page was requested. If the
     * status request fails, the bar is shown.
     */
    private void inputLayoutConfig() {
        sendMessage(Message.createStatusMessage(), (isSuccess, errCode, errMsg, message) -> runOnUiThread(() -> {
            if (isSuccess) {
                if (message.getWorkOrderInfo() != null && !message.getWorkOrderInfo().isCanChat()) {
                    setInputLayoutVisible(false);
                    if (shouldPullEvaluationPage) {
                        createRatingRequestMessage();
                    } else if (!tipsDialog.isShowing()) {
                        tipsDialog.show();
                    }
                } else {
                    if (shouldPullEvaluationPage) {
                        Utils.showToast(this, getString("tgs_aics_expired_tips"));
                    }
                    setInputLayoutVisible(true);
                }
            } else {
                setInputLayoutVisible(true);
            }
        }));
    }

    /**
     * Shared send callback. NOT_RATED shows the tips dialog and hides input before any status
     * update. The first list entry whose id matches the reply is marked SENT or FAILED, and the
     * whole adapter is redrawn. The status update is posted to the UI thread so the callback can
     * be invoked from any thread.
     */
    public void handleMessageSendResult(boolean isSuccess, int errCode, String errMsg, Message message) {
        Log.d(TAG, "handleMessageSendResult msg: " + errMsg);
        if (errCode == ConstantUtil.MessageErrorCode.NOT_RATED) {
            if (!tipsDialog.isShowing()) {
                tipsDialog.show();
            }
            setInputLayoutVisible(false);
        }
        runOnUiThread(() -> {
            //设置消息状态
            for (Message message1 : messages) {
                if (!message1.getMessageId().equals(message.getMessageId())) {
                    continue;
                }
                if (isSuccess) {
                    message1.setSendStatus(Message.MessageSendStatus.SENT);
                } else {
                    message1.setSendStatus(Message.MessageSendStatus.FAILED);
                }
                messageRecyclerAdapter.notifyDataSetChanged();
                break;
            }
        });
    }

    /**
     * On API 32 and below, READ_EXTERNAL_STORAGE must be granted before picking. Without it, a
     * permission request is made and the pick resumes in onRequestPermissionsResult. With it, or
     * on newer versions, the system picker opens for images and videos.
     */
    private void imgPick() {
        //android 12L 及以下需要存储权限
        if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    IM_REQUEST_STORAGE);
        } else {
            if (pickMultipleMedia != null) {
                pickMultipleMedia.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                        .build());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // A grant reopens the picker. A denial, or an empty result array from a cancelled request,
        // shows the permission tips dialog.
        if (requestCode == IM_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imgPick();//重新选择图片
            } else {
                Utils.showPermissionTipsDialog(this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each file over 100 MB is skipped, and one toast covers all skipped files. Every other file
     * becomes a video or image message, which preBuildMessage adds to the list as SENDING with a
     * status callback. Once all files are queued, each is uploaded in selection order.
     */
    private void dealImagePickComplete(ArrayList<ImageItem> selectedData) {
        boolean existSizeOversize = false;
        List<Message> unsendMessageList = new ArrayList<>();
        for (ImageItem selectedItem : selectedData) {
            String imagePath = selectedItem.getPath();
            String imgName = new File(imagePath).getName();
            // Size is measured in bytes for the 100 MB check and also formatted into the display
            // string stored on the message.
            long imgSizeInBytes = Utils.getFileSizeInBytes(this, new File(imagePath));
            String imgSize = Utils.getFileSize(this, imgSizeInBytes);
            //超过100MB的文件不发送
            if (Utils.isFileSizeGreaterThan100MB(imgSizeInBytes)) {
                existSizeOversize = true;
                continue;
            }
            Message message;
            if (selectedItem.isVideo()) {
                // The four trailing string arguments are left empty here; uploadFile later sets
                // the thumbnail and full URLs on the message's first file.
                message = Message.createMessageWithVideo(imgName, imgSize, imagePath, "", "", "", "");
            } else {
                message = Message.createMessageWithImage(imgName, imgSize, imagePath, "", "", "", "");
            }
            preBuildMessage(message, (isSuccess, errCode, errMsg, m) -> runOnUiThread(() -> {
                if (errCode == ConstantUtil.MessageErrorCode.NOT_RATED) {
                    if (!tipsDialog.isShowing()) {
                        tipsDialog.show();
                    }
                    setInputLayoutVisible(false);
                }
                //设置消息状态
                for (Message message1 : messages) {
                    if (!message1.getMessageId().equals(m.getMessageId())) {
                        continue;
                    }
                    if (isSuccess) {
                        message1.setSendStatus(Message.MessageSendStatus.SENT);
                    } else {
                        message1.setSendStatus(Message.MessageSendStatus.FAILED);
                    }

                    // The matching message is updated in place and the whole list is handed back
                    // to the adapter; only the first id match is changed.
                    messageRecyclerAdapter.setData(messages);
                    break;
                }
            }));
            unsendMessageList.add(message);
        }
        if (existSizeOversize) {
            Toast.makeText(this, getString("tgs_aics_pic_or_video_over_size"), Toast.LENGTH_SHORT).show();
        }
        if (unsendMessageList.size() > 0) {
            for (Message message : unsendMessageList) {
                // Each message built above holds exactly one file, so element 0 is its local path.
                uploadFile(message.getMessageContent().getFiles().get(0).getLocalUrl(), message);
            }
        }
    }

    /**
     * Paths starting with http: or https: return at once and leave the status as it is. Otherwise
     * the upload runs on the pool thread. On success, the four returned URLs are written to the
     * first file, and the message JSON goes straight to the socket, because preBuildMessage
     * already cached the callback. Upload failure or any exception marks the message FAILED on the
     * UI thread. With no socket, only a log line is written and the status stays SENDING.
     */
    public void uploadFile(String localPath, Message message) {
        if (localPath.startsWith("https:") || localPath.startsWith("http:")) {
            return;
        }
        ThreadPoolUtils.getInstance().execute(() -> {
            try {
                HttpPostMultipart httpPostMultipart = new HttpPostMultipart(null);
                httpPostMultipart.addFilePart("file", Utils.getCompressBitmapPath(this, localPath));
                UploadResultBean uploadResultBean = httpPostMultipart.finish();
                if (uploadResultBean.isSuccess()) {
                    message.getMessageContent().getFiles().get(0).setThumbnailUrl(uploadResultBean.getFileThumbnailUrl());
                    message.getMessageContent().getFiles().get(0).setUrl(uploadResultBean.getFileUrl());
                    message.getMessageContent().getFiles().get(0).setThumbnailUrlCn(uploadResultBean.getFileThumbnailUrlCn());
                    message.getMessageContent().getFiles().get(0).setUrlCn(uploadResultBean.getFileUrlCn());
                    if (ConstantUtil.webSocketService != null) {
                        ConstantUtil.webSocketService.sendMsg(Message.message2JsonStr(message));
                    } else {
                        Log.d(TAG, "sendMessage null webSocketService");
                    }
                } else {
                    Log.e(TAG, "upload file fail errMsg: " + uploadResultBean.getMsg());
                    runOnUiThread(() -> {
                        message.setSendStatus(Message.MessageSendStatus.FAILED);
                        messageRecyclerAdapter.notifyDataSetChanged();
                    });
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                runOnUiThread(() -> {
                    message.setSendStatus(Message.MessageSendStatus.FAILED);
                    messageRecyclerAdapter.notifyDataSetChanged();
                });
            }
        });
    }

    /**
     * Installs this screen's handler into the global listener slot. Each message is handled on the
     * UI thread. A cached callback receives the receipt's success flag, code and text, or success
     * with code 0 when there is no receipt. Unsolicited CHAT_WITHDRAW removes the first message
     * with that id, CHAT is appended, and any other type only triggers a refresh.
     */
    private void initGetMessageListener() {
        //获取客服消息
        ConstantUtil.getMessageListener = message ->
                runOnUiThread(() -> {
                    Log.d(TAG, "IMActivity get message: " + message.getMessageType());
                    //处理手动发送的消息回调
                    ISendMessageListener sendMessageBack = messageCallBackCacheMap.get(message.getMessageId());
                    if (sendMessageBack != null) {
                        Log.d(TAG, "IMActivity get message ISendMessageListener is not null");
                        if (message.getMessageReceiptBean() != null) {
                            Log.d(TAG, "IMActivity get message ISendMessageListener is not null, and messageReceiptBean is not null");
                            sendMessageBack.onResult(message.getMessageReceiptBean().isSuccess(),
                                    message.getMessageReceiptBean().getErrCode(),
                                    message.getMessageReceiptBean().getErrorMsg(),
                                    message);
                        } else {
                            Log.d(TAG, "IMActivity get message ISendMessageListener is not null, and messageReceiptBean is null");
                            sendMessageBack.onResult(true, 0, "", message);
                        }
                    } else {
                        Log.d(TAG, "IMActivity get message ISendMessageListener is null");
                        //处理撤回消息
                        if (message.getMessageType() == Message.MessageType.CHAT_WITHDRAW) {
                            Log.d(TAG, "IMActivity get message ISendMessageListener is null" +
                                    ", and messageType is CHAT_WITHDRAW");
                            for (Message message1 : messages) {
                                if (message1.getMessageId()
                                        .equals(message.getMessageId())) {
                                    // The loop breaks immediately after remove, so the for-each
                                    // iterator is never advanced after the list changes and no
                                    // ConcurrentModificationException is raised.
                                    messages.remove(message1);
                                    break;
                                }
                            }
                        } else if (message.getMessageType() == Message.MessageType.CHAT) {
                            Log.d(TAG, "IMActivity get message ISendMessageListener is null" +
                                    ", and messageType is CHAT");
                            messages.add(message);
                        }
                        refreshUI();
                    }

                    // Except for CHAT_READ_ALL messages, every incoming message triggers a scan
                    // for unread messages not sent by the player. If there are any, a read-all
                    // request is sent and the unread counters are reset.
                    if (message.getMessageType() != Message.MessageType.CHAT_READ_ALL) {
                        List<Message> chatMessageList = new ArrayList<>();
                        for (Message m : messages) {
                            if (m.getMessageSource() == Message.MessageSource.PLAYER || m.isRead()) {
                                continue;
                            }
                            chatMessageList.add(m);
                        }
                        //消息未读
                        if (chatMessageList.size() > 0) {
                            sendChatReadMessage(chatMessageList);
                        }
                    }
                });
    }

    /**
     * Hides input until the status is known and clears the global stash left by the form screen.
     * It installs the incoming handler before the first request, so no reply arrives without a
     * handler. History is fetched after 500 ms. If that request fails, only the loading view is
     * hidden: the input bar stays hidden and no status, issue or diagnose message is sent.
     */
    private void initData() {
        setInputLayoutVisible(false);
        if (ConstantUtil.tmpStashMessageList != null) {
            ConstantUtil.tmpStashMessageList.clear();
        }
        ConstantUtil.tmpStashFormMessageId = "";

        initGetMessageListener();
        //延迟拉取历史消息
        new Handler().postDelayed(() -> getHistoryMessage((isSuccess, errCode, errMsg, message) -> runOnUiThread(() -> {
            hideLoading();
            if (isSuccess) {
                // History is merged only when the reply is a CHAT_RECORD with at least one entry;
                // the pull-to-refresh cursor then moves to that page's element 0.
                if (message.getMessageType() == Message.MessageType.CHAT_RECORD
                        && message.getHistoryMessageList() != null && message.getHistoryMessageList().size() > 0) {
                    messages.addAll(message.getHistoryMessageList());
                    refreshUI();
                    lastGetHistoryMessageTimestamp = message.getHistoryMessageList().get(0).getTimestamp();
                }
                inputLayoutConfig();
                // No callback is given, so the reply to this work-order request falls through to
                // the unsolicited branch of the incoming handler.
                sendMessage(Message.createWorkOrderMessage(), null);
                Intent intent = getIntent();
                sendIssueMessageIfNeed(intent.getStringExtra("intent_key_player_issue"));
                // The issue extra is removed after use, so a later read of this same intent does
                // not send it again.
                intent.removeExtra("intent_key_player_issue");
                String logUrl = null;
                if (intent != null && intent.hasExtra(LABEL_DIAGNOSE_UPLOAD_URL)) {
                    logUrl = intent.getStringExtra(LABEL_DIAGNOSE_UPLOAD_URL);
                }
                // Blank or whitespace-only URLs are ignored, and the extra is removed only when a
                // URL is actually sent.
                String trimmedUrl = logUrl != null ? logUrl.trim() : null;
                if (trimmedUrl != null && trimmedUrl.length() > 0) {
                    intent.removeExtra(LABEL_DIAGNOSE_UPLOAD_URL);
                    sendDiagnoseLogFile(trimmedUrl);
                }
            }
        })), 500);
    }


    private void sendIssueMessageIfNeed(String issue) {
        if (!TextUtils.isEmpty(issue)) {
            try {
                // The extra must be a JSON object. Parse errors are logged and nothing is sent.
                JSONObject jsonObj = new JSONObject(issue);

                // remove returns the value it takes out, so "showMsg" becomes the visible text and
                // the rest of the object becomes the content. For example, {"showMsg":"Top-up
                // failed","orderId":"7"} shows "Top-up failed" and carries {"orderId":"7"}.
                // Without the key, nothing is sent.
                Object showMsgObj = jsonObj.remove("showMsg");
                if (showMsgObj == null) {
                    Log.d(TAG, "sendIssueMessageIfNeed failed, showMsg is null");
                    return;
                }
                String content = jsonObj.toString();
                Message msg = Message.createMessageWithIssue(showMsgObj.toString(), content);
                sendMessage(msg, this::handleMessageSendResult);
                refreshUI();
            } catch (Exception e) {
                Log.e(TAG, "sendPayIssueMessage failed, ex:" + e);
            }
        }
    }


    /**
     * Asks for history relative to lastGetHistoryMessageTimestamp; both the first load and
     * pull-to-refresh use this method.
     */
    private void getHistoryMessage(ISendMessageListener listener) {
        sendMessage(Message.createHistoryMessage(lastGetHistoryMessageTimestamp), listener);
    }

    private void sendChatReadMessage(List<Message> chatMessageList) {
        // A no-op listener rather than null is cached, so the reply is consumed by the callback
        // branch of the incoming handler. Both unread-count listeners are then set to 0 without
        // waiting for that reply.
        sendMessage(Message.createChatReadAllMessage(), (isSuccess, errCode, errMsg, m) -> {
        });
        //未读消息总数置为0
        if (ConstantUtil.unreadMessageCountListener != null) {
            ConstantUtil.unreadMessageCountListener.onResult(0);
        }

        //未读消息总数置为0
        if (ConstantUtil.gameUnreadMessageCountListener != null) {
            ConstantUtil.gameUnreadMessageCountListener.onResult(0);
        }
    }

    /**
     * Hands the list to the adapter and smooth-scrolls to the last index. Any exception from
     * either call is swallowed, so a failed refresh leaves the view as it was.
     */
    private void refreshUI() {
        try {
            messageRecyclerAdapter.setData(messages);
            messageRecyclerView.smoothScrollToPosition(messageRecyclerAdapter.getItemCount() - 1);
        } catch (Exception ignore) {
        }
    }

    /**
     * A form that has already been committed shows the thank-you dialog instead. If a rating
     * dialog is already showing, nothing happens. Otherwise a new bottom dialog is built at full
     * screen width, and cancelling it by touching outside goes through bottomDialogDismiss.
     */
    public void showBottomDialog(Message formMessage) {
        if (formMessage != null && formMessage.isFormCommitted()) {
            showEvaluatedDialog();
            return;
        }
        if (null != bottomDialog && bottomDialog.isShowing()) {
            return;
        }
        bottomDialog = new Dialog(this, ResourceUtil.getStyle(this, "BottomDialog"));
        View bottomDialogView = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_layout_bottom_dialog"), null);
        initDialogView(bottomDialogView, bottomDialog, formMessage);
        bottomDialog.setContentView(bottomDialogView);
        // 调整dialog背景大小
        ViewGroup.LayoutParams layoutParams = bottomDialogView.getLayoutParams();
        // The inflated view is forced to the display width so the bottom sheet spans the screen.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        bottomDialogView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setWindowAnimations(ResourceUtil.getStyle(this, "BottomDialog_Animation"));
        bottomDialog.setOnCancelListener(dialogInterface -> {
            bottomDialogDismiss(bottomDialog);
        });
        bottomDialog.show();
    }

    @SuppressLint("SetTextI18n")
    private void initDialogView(View view, Dialog dialog, Message formMessage) {
        NewEvaluationSystemBean newEvaluationSystemBean;
        if (ConstantUtil.newEvaluationSystemBean != null) {
            newEvaluationSystemBean = ConstantUtil.newEvaluationSystemBean;
        } else {
            newEvaluationSystemBean = NewEvaluationSystemBean.defaultNewEvaluationSystem(this);
        }
        evaluationSystemStyle = TextUtils.isEmpty(newEvaluationSystemBean.getStyle()) ?
                ConstantUtil.EvaluationSystemStyle.star : newEvaluationSystemBean.getStyle();
        EvaluationSystemBean evaluationSystemBean = newEvaluationSystemBean.getEvaluationSystemConfig() == null ?
                EvaluationSystemBean.defaultEvaluationSystem(this) : newEvaluationSystemBean.getEvaluationSystemConfig();
        view.findViewById(ResourceUtil.getId(this, "tgs_aics_close_dialog_img_layout")).setOnClickListener(v -> bottomDialogDismiss(dialog));
        //评价内容标题设置
        TextView title = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_dialog_title"));
        title.setText(evaluationSystemBean.getTitleConfig().getTitle());

        //评价星级
        int defaultStar = evaluationSystemBean.getStarConfig().getDefaultStar();
        // The dialog config comes from ConstantUtil.newEvaluationSystemBean or a built-in default.
        // An empty style falls back to star, and a missing inner config falls back to the default
        // EvaluationSystemBean.
        LinearLayout evaluationSystemLayout = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluation_system_layout"));
        View evaluationSystemView = null;
        //评价星级展示
        if (evaluationSystemStyle.equals(ConstantUtil.EvaluationSystemStyle.star)) {
            // Star style: the bar starts at the default score, and its minimum is 0 or 1 depending
            // on allowZeroStar.
            evaluationSystemView = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_evaluation_system_star"), null);
            ratingBar = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_rating_bar"));
            ratingBar.setRating(defaultStar);
            // 设置最小值
            ratingBar.setMinimumStars(evaluationSystemBean.getStarConfig().isAllowZeroStar() ? 0 : 1);
            // Every change truncates the rating to an int, looks up that score's content config
            // and rebuilds the tags, input and submit state through updateEvaluationSystemConfig.
            ratingBar.setOnRatingChangeListener((baseRatingBar, v, fromUser) -> {
                evaluateContentConfigs = evaluationSystemBean.getEvaluateContentConfigs((int) v);
                updateEvaluationSystemConfig(evaluateContentConfigs, evaluationSystemBean.getSubmitConfig().getSubmitBtnText());
            });
            //评分内容描述
            TextView badEvaluateContent = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_worst_description"));
            badEvaluateContent.setText(evaluationSystemBean.getStarConfig().getOneStarRemark());

            //评分内容描述
            TextView goodEvaluateContent = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_best_description"));
            goodEvaluateContent.setText(evaluationSystemBean.getStarConfig().getFiveStarRemark());

        } else if (evaluationSystemStyle.equals(ConstantUtil.EvaluationSystemStyle.nps)) {
            evaluationSystemView = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_evaluation_system_nps"), null);

            String noStarContent = evaluationSystemBean.getStarConfig().getOneStarRemark();
            String fiveStarContent = evaluationSystemBean.getStarConfig().getFiveStarRemark();
            //提供进度条功能的选择系统
            npsRatingBar = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_nps_rating_bar"));
            // NPS style: progress and npsRatingScore both start at the default score. The label
            // shows the one-star remark at 0, the five-star remark at the bar's maximum, and the
            // number otherwise.
            npsRatingBar.setProgress(defaultStar);
            npsRatingScore = defaultStar;
            TextView npsRatingTxt = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_nps_score_txt"));
            String tmpStr = String.valueOf(defaultStar);
            if (defaultStar == 0) {
                tmpStr = noStarContent;
            } else if (defaultStar == npsRatingBar.getMax()) {
                tmpStr = fiveStarContent;
            }
            npsRatingTxt.setText(tmpStr);
            // While dragging, the label uses the one-star remark at 0, the five-star remark at
            // progress 10 and the number otherwise. It is moved to the thumb's x offset, and the
            // content config for the new score is applied.
            npsRatingBar.setOnSeekBarChangeListener((seekBar, progress) -> {
                //拖动过程中的进度
                npsRatingScore = progress;
                if (progress == 0) {
                    npsRatingTxt.setText(noStarContent);
                } else if (progress == 10) {
                    npsRatingTxt.setText(fiveStarContent);
                } else {
                    npsRatingTxt.setText(String.valueOf(progress));
                }
                npsRatingTxt.setTranslationX(npsRatingBar.getTextX(progress));
                evaluateContentConfigs = evaluationSystemBean.getEvaluateContentConfigs(progress);
                updateEvaluationSystemConfig(evaluateContentConfigs, evaluationSystemBean.getSubmitConfig().getSubmitBtnText());
            });

            // initDialogView runs before showBottomDialog sets the content view and shows the
            // dialog. The label is therefore placed under the default score by a 50 ms delayed
            // task instead of immediately.
            new Handler().postDelayed(() -> npsRatingTxt.setTranslationX(npsRatingBar.getTextX(defaultStar)), 50);

            //评分内容描述
            TextView badEvaluateContent = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_nps_worst_description"));
            badEvaluateContent.setText(noStarContent);

            //评分内容描述
            TextView goodEvaluateContent = evaluationSystemView.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_nps_best_description"));
            goodEvaluateContent.setText(fiveStarContent);
        }
        evaluationSystemLayout.addView(evaluationSystemView);
        // Config for the starting score. The word counter set-up and the final
        // updateEvaluationSystemConfig call below read it.
        evaluateContentConfigs = evaluationSystemBean.getEvaluateContentConfigs(defaultStar);

        //评价标签的提示
        tvTagRemark = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_tag_remark_txt"));

        // Tags, input box and counter views are kept in fields so updateEvaluationSystemConfig can
        // rebuild them whenever the score changes.
        tagFlowLayout = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_tag_flowlayout"));
        editLayout = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_dialog_edittext_layout"));
        editText = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_dialog_edittext"));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With a positive limit, longer text is cut to the limit and the cursor is placed
                // at its end. For example, pasting 1005 characters with a limit of 1000 leaves
                // 1000 and shows 1000/1000. The setText call runs this watcher once more, and the
                // shortened text passes the check.
                if (evaluationSystemMaxWordCount > 0) {
                    if (s.length() > evaluationSystemMaxWordCount) {
                        editText.setText(s.subSequence(0, evaluationSystemMaxWordCount));
                        editText.setSelection(evaluationSystemMaxWordCount);
                    }
                    tvWordCount.setText(editText.getText().toString().length() + "/" + evaluationSystemMaxWordCount);
                }
                // 检查提交按钮的状态
                if (evaluateContentConfigs != null) {
                    // Submit is enabled only when each required part is present: at least one tag
                    // if tags are required, and any text (untrimmed length) if input is required.
                    // With both optional, it is always enabled.
                    submitBtn.setEnabled((!evaluateContentConfigs.isRequiredTag() || tagList.size() > 0) &&
                            (!evaluateContentConfigs.isRequiredInput() || editText.getText().length() > 0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        tvWordCount = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_dialog_word_count"));
        if (evaluateContentConfigs == null) {
            tvWordCount.setVisibility(View.GONE);
        } else {
            tvWordCount.setText("0/" + evaluateContentConfigs.getInputLimit());
            tvWordCount.setVisibility(evaluateContentConfigs.getInputLimit() > 0 ? View.VISIBLE : View.GONE);
        }
        submitBtn = view.findViewById(ResourceUtil.getId(this, "tgs_aics_evaluate_dialog_submit"));
        // Reads the score from the active style's widget, shows a loading dialog and sends the
        // rating with the tag ids and trimmed text. On success, the form is marked committed, the
        // server's reply is added to the list, the dialog closes, the thank-you dialog opens and
        // input returns. EXPIRED shows the expired toast; other errors show the reply's message.
        submitBtn.setOnClickListener(v -> {
            int rating = 0;
            if (evaluationSystemStyle.equals(ConstantUtil.EvaluationSystemStyle.star)) {
                rating = (int) ratingBar.getRating();
            } else if (evaluationSystemStyle.equals(ConstantUtil.EvaluationSystemStyle.nps)) {
                rating = npsRatingScore;
            }
            LoadingDialog loadingDialog = new LoadingDialog(this);
            loadingDialog.show();
            int[] tagIds = new int[tagList.size()];
            for (int i = 0; i < tagList.size(); i++) {
                tagIds[i] = tagList.get(i);
            }
            sendMessage(Message.createRatingWithScore(evaluationSystemStyle, tagIds, editText.getText().toString().trim(), rating), (isSuccess, errCode, errMsg, m) -> runOnUiThread(() -> {
                loadingDialog.dismiss();
                if (isSuccess) {
                    if (formMessage != null) {
                        formMessage.setFormCommitted(true);
                    }
                    // sendMessage does not add RATING_SCORE messages to the list, so the reply
                    // returned here is the only copy shown.
                    messages.add(m);
                    bottomDialogDismiss(dialog);
                    showEvaluatedDialog();
                    refreshUI();
                    setInputLayoutVisible(true);
                } else if (errCode == ConstantUtil.MessageErrorCode.EXPIRED) {
                    Utils.showToast(this, getString("tgs_aics_expired_tips"));
                } else {
                    Utils.showToast(this, m.getMsg());
                }
            }));
        });
        // Applies the starting score's config once, so tags, input and submit state are correct
        // before the user changes anything.
        updateEvaluationSystemConfig(evaluateContentConfigs, evaluationSystemBean.getSubmitConfig().getSubmitBtnText());
    }

    /**
     * Clears the selected tags and rebuilds the tag checkboxes for the new score. It applies the
     * new input limit by truncating and counting the current text, and sets the visibility of the
     * remark, tags and input. Any exception is swallowed. The button text is set even when the
     * config is null.
     */
    private void updateEvaluationSystemConfig(EvaluationSystemBean.EvaluateContentConfigs evaluateContentConfigs, String submitBtnText) {
        try {
            if (evaluateContentConfigs != null) {
                tagList.clear();
                evaluationSystemMaxWordCount = evaluateContentConfigs.getInputLimit();
                //实时设置评价文本框字符限制
                tvWordCount.setText(editText.getText().length() + "/" + evaluationSystemMaxWordCount);
                if (evaluationSystemMaxWordCount > 0) {
                    int rowLength = editText.getText().length();
                    if (rowLength > evaluationSystemMaxWordCount) {
                        editText.setText(editText.getText().subSequence(0, evaluationSystemMaxWordCount));
                        editText.setSelection(evaluationSystemMaxWordCount);
                    }
                }
                tvWordCount.setVisibility(evaluationSystemMaxWordCount > 0 ? View.VISIBLE : View.GONE);
                tvTagRemark.setText(evaluateContentConfigs.getTagRemark());
                tvTagRemark.setVisibility(evaluateContentConfigs.isShowTagRemark() ? View.VISIBLE : View.GONE);
                tagFlowLayout.removeAllViews();
                tagFlowLayout.setVisibility(evaluateContentConfigs.isShowTags() ? View.VISIBLE : View.GONE);

                // One checkbox is inflated per tag. Its view id is the tag id, so the change
                // listener can record the tag from box.getId().
                for (int i = 0; i < evaluateContentConfigs.getTags().length; i++) {
                    @SuppressLint("InflateParams")
                    CheckBox box = (CheckBox) LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_evaluation_dialog_tag_checkbox"), null);
                    box.setText(evaluateContentConfigs.getTags()[i].getTagName());
                    box.setId(evaluateContentConfigs.getTags()[i].getTagId());
                    //设置监听
                    box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            tagList.add(box.getId());
                        } else {
                            // The (Integer) cast calls remove(Object) to drop the tag id by value;
                            // without it, remove(int) would treat the id as a list index.
                            tagList.remove((Integer) box.getId());
                        }
                        // 根据选择的标签数量更新提交按钮状态
                        submitBtn.setEnabled((!evaluateContentConfigs.isRequiredTag() || tagList.size() > 0) &&
                                (!evaluateContentConfigs.isRequiredInput() || editText.getText().length() > 0));
                    });

                    tagFlowLayout.addView(box);
                }

                // 设置输入文本提示和可见性
                editText.setHint(evaluateContentConfigs.getInputPrompt());
                // After the tags and input are set, the submit state is recomputed; because the
                // tag list was just cleared, a required tag keeps the button disabled.
                editLayout.setVisibility(evaluateContentConfigs.isShowInput() ? View.VISIBLE : View.GONE);
                // 根据标签和输入的必填设置更新提交按钮状态
                submitBtn.setEnabled((!evaluateContentConfigs.isRequiredTag() || tagList.size() > 0) &&
                        (!evaluateContentConfigs.isRequiredInput() || editText.getText().length() > 0));
            }
            // The submit text is applied outside the null check, so it is set even without a
            // content config.
            submitBtn.setText(submitBtnText);
        } catch (Exception ignore) {
        }
    }

    /**
     * Dismisses the given dialog if there is one and resets the checkbox-height flag. The close
     * icon, outside touches and successful submission all use this method.
     */
    private void bottomDialogDismiss(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        hasResetCheckBoxHeight = false;
    }

    /**
     * Centred thank-you dialog with a fade animation; it can be tapped away and closes itself
     * after 5000 ms.
     */
    private void showEvaluatedDialog() {
        Dialog evaluateDialog = new Dialog(this, ResourceUtil.getStyle(this, "BottomDialog"));
        View view = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_layout_evaluate_finish_dialog"), null);
        evaluateDialog.setContentView(view);
        evaluateDialog.getWindow().setGravity(Gravity.CENTER);
        evaluateDialog.setCanceledOnTouchOutside(true);
        evaluateDialog.getWindow().setWindowAnimations(ResourceUtil.getStyle(this, "BottomDialog_FadeAnimation"));
        evaluateDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(evaluateDialog::dismiss, 5000);
    }

    /**
     * 消息预发送：加入消息列表并缓存发送结果回调
     */
    public void preBuildMessage(Message message, ISendMessageListener listener) {
        // Unlike sendMessage, nothing is written to the socket here; uploadFile sends the message
        // once its file URLs are known. CHAT_RECORD messages are not added to the list, but their
        // callback is still cached.
        message.setSendStatus(Message.MessageSendStatus.SENDING);
        if (message.getMessageType() != Message.MessageType.CHAT_RECORD) {
            messages.add(message);
        }
        //caching listener.
        messageCallBackCacheMap.put(message.getMessageId(), listener);
        refreshUI();
    }

    /**
     * Without a logFilePaths array, the single logFilePath must exist and be 10 MB or smaller.
     * With one, the listed files are compressed into a cache folder and that archive is uploaded
     * and deleted afterwards. The message text shows sending while the upload runs. On success, a
     * file message is sent with this message's id; failures put the tappable retry link back.
     */
    public void uploadClientLogFile(Message message) {
        String zipFilePath = "";
        String zipDirPath = "";
        boolean shouldDeleteZipFile = false;
        if (ConstantUtil.InitParams.logFilePaths == null || ConstantUtil.InitParams.logFilePaths.length <= 0) {
            if (TextUtils.isEmpty(ConstantUtil.InitParams.logFilePath) ||
                    !new File(ConstantUtil.InitParams.logFilePath).exists()) {
                Utils.showToast(this, getString("tgs_aics_send_fail_empty_log_file_path"));
                return;
            }
            // Only the single-file mode has a size limit; for example, a 12 MB log shows the
            // too-large toast and nothing is uploaded.
            long logFileSize = Utils.getFileSizeInBytes(this, new File(ConstantUtil.InitParams.logFilePath));
            if (Utils.isFileSizeGreaterThanMB(logFileSize, 10)) {
                //Error:日志文件过大
                Utils.showToast(this, getString("tgs_aics_send_fail_too_large_log_file_size"));
                return;
            }

        } else {
            shouldDeleteZipFile = true;
            zipDirPath = getCacheDir().getPath() + "/aics_client_logs";
            // Utils.createFolderAndCompressFiles writes the listed files into the cache folder. An
            // empty or missing result path stops the send with the same toast used for a missing
            // log file.
            zipFilePath = Utils.createFolderAndCompressFiles(ConstantUtil.InitParams.logFilePaths, zipDirPath);
            if (TextUtils.isEmpty(zipFilePath) || !new File(zipFilePath).exists()) {
                //Error:压缩日志文件失败
                Utils.showToast(this, getString("tgs_aics_send_fail_empty_log_file_path"));
                return;
            }
        }
        // Effectively-final copies so the worker lambda can read the chosen mode and paths.
        String finalZipDirPath = zipDirPath;
        String finalZipFilePath = zipFilePath;
        boolean finalShouldDeleteZipFile = shouldDeleteZipFile;
        //修改UI提示日志文件上传中...
        updateLogFileUploadMessageContent(message, "tgs_aics_sending", false);
        ThreadPoolUtils.getInstance().execute(() -> {
            try {
                HttpPostMultipart httpPostMultipart = new HttpPostMultipart(null);
                // Uploads the compressed archive in multi-file mode and the single log file
                // otherwise.
                if (finalShouldDeleteZipFile) {
                    httpPostMultipart.addLogFilePart("file", new File(finalZipFilePath));
                } else {
                    httpPostMultipart.addLogFilePart("file", new File(ConstantUtil.InitParams.logFilePath));
                }
                UploadResultBean uploadResultBean = httpPostMultipart.finish();
                if (uploadResultBean.isSuccess()) {
                    String fileUrlCn = uploadResultBean.getFileUrlCn();
                    // The file name is the game id, an underscore, the current milliseconds and
                    // .txt, for example 42_ followed by the millis. The last argument is a fixed
                    // display label.
                    Message fileMessage = Message.createMessageWithFile(message.getMessageId(),
                            ConstantUtil.InitParams.gameId + "_" + System.currentTimeMillis() + ".txt",
                            "", fileUrlCn, "\u73a9\u5bb6\u7aef\u65e5\u5fd7");
                    // Called from the pool thread; the result is handled on the UI thread.
                    sendMessage(fileMessage, (isSuccess, errCode, errMsg, m) -> runOnUiThread(() -> {
                        if (isSuccess) {
                            //消息发送成功
                            messages.add(m);
                            // The sent file message is appended and the original prompt changes to
                            // the sent text without a link, so it cannot be sent twice.
                            updateLogFileUploadMessageContent(message, "tgs_aics_sent", false);
                            messageRecyclerView.smoothScrollToPosition(messageRecyclerAdapter.getItemCount() - 1);
                        } else {
                            if (errCode == ConstantUtil.MessageErrorCode.EXPIRED) {
                                Utils.showToast(this, getString("tgs_aics_expired_tips"));
                            } else if (errCode == ConstantUtil.MessageErrorCode.NOT_RATED) {
                                setInputLayoutVisible(false);
                                if (!tipsDialog.isShowing()) {
                                    tipsDialog.show();
                                }
                            } else {
                                Utils.showToast(this, errMsg);
                            }
                            // Every error code restores the tappable link so the user can retry.
                            // NOT_RATED also locks input and shows the tips dialog.
                            updateLogFileUploadMessageContent(message, "tgs_aics_click_to_send", true);
                        }
                    }));

                } else {
                    Log.e(TAG, "uploadClientLogFile fail msg: " + uploadResultBean.getMsg());
                    runOnUiThread(() -> {
                        Utils.showToast(this, getString("tgs_aics_send_fail_try_again_later"));
                        updateLogFileUploadMessageContent(message, "tgs_aics_click_to_send", true);
                    });
                }

                // Runs after a successful or failed upload result, but not when an exception is
                // thrown, which leaves the archive in the cache folder.
                if (finalShouldDeleteZipFile) {
                    Utils.cleanupAtPath(finalZipDirPath, finalZipFilePath);
                }
            } catch (Exception e) {
                Log.e(TAG, "uploadClientLogFile exception e: " + e);
                runOnUiThread(() -> {
                    Utils.showToast(this, getString("tgs_aics_network_error_retry_later"));
                    updateLogFileUploadMessageContent(message, "tgs_aics_click_to_send", true);
                });
            }
        });
    }

    public void sendDiagnoseLogFile(String uploadUrl) {
        Log.d(TAG, "Send diagnose log file message." + (uploadUrl != null ? uploadUrl.length() : -1));
        // First sends the localised notice text through the shared send callback, and then the
        // file message pointing at the already-uploaded URL.
        sendMessage(
                Message.createMessageWithText(ResourceUtil.getString(this, "tgs_aics_diagnose_result_upload_message")),
                this::handleMessageSendResult
        );
        Message fileMessage = Message.createMessageWithFile("",
                ConstantUtil.InitParams.gameId + "_" + System.currentTimeMillis() + ".txt",
                "", uploadUrl, "\u7f51\u7edc\u8bca\u65ad\u65e5\u5fd7");
        // Success shows a sent toast, appends the reply and scrolls to it; failure shows only a
        // network toast. The callback posts to the UI thread twice, so the work runs one queue
        // turn later.
        sendMessage(fileMessage, (isSuccess, errCode, errMsg, m) -> runOnUiThread(() -> runOnUiThread(() -> {
            Log.d(TAG, "Finish send diagnose log file message." + isSuccess + " " + errCode + " " + errMsg + " " + m);
            if (isSuccess) {
                Utils.showToast(this, getString("tgs_aics_sent"));
                messages.add(m);
                messageRecyclerAdapter.notifyDataSetChanged();
                messageRecyclerView.smoothScrollToPosition(messageRecyclerAdapter.getItemCount() - 1);
            } else {
                Utils.showToast(this, getString("tgs_aics_network_error_retry_later"));
            }
        })));
    }

    private void updateLogFileUploadMessageContent(Message message, String resId, boolean isClickable) {
        // Builds HTML for the upload prompt: a help paragraph followed by the status string. When
        // isClickable is true, the status is wrapped in a link with the custom log-upload scheme
        // instead of a paragraph.
        String defaultTextContent = "<p>" + getString("tgs_aics_upload_log_and_help_us_optimize") + "</p>" +
                "<p>" + getString(resId) + "</p>";
        String content;
        if (isClickable) {
            content = "<p>" + getString("tgs_aics_upload_log_and_help_us_optimize") + "</p>" +
                    "<a href=\"aics://log_upload\">" + getString(resId) + "</a>";
        } else {
            content = defaultTextContent;
        }
        //清除旧文案，重设新文案
        message.getMessageContent().setContent(content);
        messageRecyclerAdapter.notifyDataSetChanged();
    }

    public void sendMessage(Message message, ISendMessageListener listener) {
        // Every request is marked SENDING first, even types that never show in the list.
        message.setSendStatus(Message.MessageSendStatus.SENDING);
        // Only CHAT messages that are not already in the list are shown, and rating scores and
        // log-upload prompts are excluded. Status, history, read and rating-request messages are
        // therefore sent without appearing in the chat.
        if (message.getMessageType() == Message.MessageType.CHAT && !messages.contains(message)
                && message.getContentType() != Message.MessageContentType.RATING_SCORE
                && message.getContentType() != Message.MessageContentType.CLIENT_TYPE_LOG_FILE_UPLOAD) {
            messages.add(message);
        }
        //caching listener.
        messageCallBackCacheMap.put(message.getMessageId(), listener);

        //发送消息
        if (ConstantUtil.webSocketService != null) {
            // The listener is cached before the write, so a fast reply still finds it. With no
            // socket, the message stays SENDING and its callback never fires.
            ConstantUtil.webSocketService.sendMsg(Message.message2JsonStr(message));
        } else {
            Log.d(TAG, "sendMessage null webSocketService");
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch-down first clears the text selection in each message the adapter tracks, so
        // tapping anywhere ends a selection; the event then continues normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (messageRecyclerAdapter != null && messageRecyclerAdapter.getSelectableTextHelperList() != null &&
                    messageRecyclerAdapter.getSelectableTextHelperList().size() > 0) {
                for (SelectTextHelper selectTextHelper : messageRecyclerAdapter.getSelectableTextHelperList()) {
                    if (selectTextHelper != null) {
                        selectTextHelper.reset();
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for IM_REQUEST_CODE with data is processed. It marks the
        // stashed form id as committed and adds the messages stashed while the form screen was
        // open, after first sending a read-all for them.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == IM_REQUEST_CODE) {
                //处理表单数据
                String formMessageId = ConstantUtil.tmpStashFormMessageId;
                if (!TextUtils.isEmpty(formMessageId)) {
                    for (Message message : messages) {
                        if (message.getMessageId().equals(formMessageId)) {
                            message.setFormCommitted(true);
                            break;
                        }
                    }
                }
                List<Message> substitutionList = new ArrayList<>(ConstantUtil.tmpStashMessageList);
                //发送提交表单后的之前挂起的消息
                if (substitutionList.size() > 0) {
                    //发送前发送消息已读
                    sendChatReadMessage(substitutionList);
                    messages.addAll(substitutionList);
                    refreshUI();
                }
            }
        }
        // Runs for every result code, so the stash never carries over to the next form.
        if (ConstantUtil.tmpStashMessageList != null) {
            ConstantUtil.tmpStashMessageList.clear();
        }
        ConstantUtil.tmpStashFormMessageId = "";
        // Puts this screen's handler back into the global listener slot after returning from
        // another screen.
        initGetMessageListener();
    }

    @Override
    public void onBackPressed() {
        // An open emoji panel takes the back press first. Otherwise the global listener is cleared
        // so incoming messages stop reaching this screen, the stash is reset and the keyboard is
        // hidden before the normal back handling.
        if (emotionKeyboard != null && emotionKeyboard.interceptBackPress()) {
            return;
        }
        if (ConstantUtil.getMessageListener != null) {
            ConstantUtil.getMessageListener = null;
        }
        if (ConstantUtil.tmpStashMessageList != null) {
            ConstantUtil.tmpStashMessageList.clear();
        }
        ConstantUtil.tmpStashFormMessageId = "";
        Utils.hideKeyboard(this, messageRecyclerView);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
