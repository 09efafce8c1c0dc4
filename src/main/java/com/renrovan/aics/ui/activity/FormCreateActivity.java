/*
 * Shows a form fetched from the server for the id in the launching intent's url, lets the user
 * fill its fields, and sends the answers over the shared WebSocket service as a message. Loading
 * runs loadDataCheckAicsUrl, then loadData, then dealWithData, which feeds the item list to
 * FormListAdapter; row taps open select or date pickers that write back into the items. Submit
 * runs a status check, then validation, then optional parallel media uploads, then submitFormData.
 * Replies come back through the static listener slot in ConstantUtil, which routes each receipt to
 * the callback stored under its message id. The WebSocket service reference and the stashed
 * message list are shared through ConstantUtil with other screens.
 */
package com.renrovan.aics.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.renrovan.aics.adapter.FormListAdapter;
import com.renrovan.aics.bean.FieldType;
import com.renrovan.aics.bean.FormListBean;
import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.UploadResultBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.http.HttpPostMultipart;
import com.renrovan.aics.listener.ISendMessageListener;
import com.renrovan.aics.thirdtool.datapicker.DatePicker;
import com.renrovan.aics.thirdtool.datapicker.DatimePicker;
import com.renrovan.aics.thirdtool.datapicker.entity.DateEntity;
import com.renrovan.aics.thirdtool.datapicker.entity.DatimeEntity;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitDateFormatter;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitTimeFormatter;
import com.renrovan.aics.thirdtool.datapicker.widget.DateWheelLayout;
import com.renrovan.aics.thirdtool.datapicker.widget.DatimeWheelLayout;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.ui.dialog.TipsDialog;
import com.renrovan.aics.utils.CommonUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.SystemInfoUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.websocket.WebSocketService;
import com.ypx.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FormCreateActivity extends BaseActivity {

    private static final String TAG = "aics." + FormCreateActivity.class.getSimpleName();

    /**
     * Joins a field id to a local path in adapter picture entries, and to an uploaded URL in
     * imgUrlList, so both can be split back apart with split on this separator.
     */
    private static final String IMAGE_ITEM_PATH_SEPARATOR = "@@@";

    /**
     * Request code passed to the adapter for its storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int FORM_REQUEST_STORAGE = 10002;

    private ListView listView;

    private LinearLayout rootLayout;

    private FormListBean formListBean;

    private FormListAdapter adapter;

    private LinearLayout layoutFormSubmitSuccess;

    private TextView tvFormSubmitSuccess;

    /**
     * Time of the last upload-error toast, used to show that toast at most once per three seconds
     * when several parallel uploads fail.
     */
    private long lastUploadFileExceptionTimestamp;

    private GameNameReceiver gameNameReceiver;

    private TipsDialog tipsDialog;

    /**
     * Callbacks keyed by message id, filled by sendMessage before each send and read by the
     * listener installed in initGetMessageListener when a receipt arrives.
     */
    private final Map<String, ISendMessageListener> messageCallBackCacheMap = new HashMap<>();

    /**
     * Set only when initWebSocket ran, so onBackPressed stops the service only if this screen
     * started it.
     */
    private Intent bindIntent;

    /**
     * Upload tasks finished in the current batch, success or failure; changed under the lock on
     * imgUrlList and set back to zero when the batch completes.
     */
    private int committedPicCount = 0;

    /**
     * Entries of the form fieldId + separator + uploaded URL, filled by pool threads and read by
     * submitFormData to build each media field's value.
     */
    private final List<String> imgUrlList = new ArrayList<>();

    /**
     * Taken from the intent and sent with the submitted form, then stashed in ConstantUtil after a
     * successful submit.
     */
    private String messageIdWithForm;

    private boolean isFromIMActivity = false;

    /**
     * Launch URL from the intent; the form id, language and provider sent to the server are all
     * read from its query parameters.
     */
    private String url;

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_form";
    }

    @Override
    protected void initView() {
        rootLayout = (LinearLayout) findViewById("tgs_aics_form_root_layout");
        loadBackgroundImage(rootLayout, true);
        View maskingView = findViewById("tgs_aics_form_masking_view");
        // In landscape the masking view is shown whenever the navigation bar is visible and hidden
        // when it is hidden; for the listed device models no listener is set, so the mask keeps
        // its layout state.
        if (ConstantUtil.isLandscape){
            //全屏沉浸处理
            String systemModel = SystemInfoUtil.getSystemModel();
            if (!systemModel.equalsIgnoreCase("SM-G9500") && !systemModel.equalsIgnoreCase("MI_8_Lite")
             && !systemModel.equalsIgnoreCase("Pixel_5") && !systemModel.equalsIgnoreCase("SM-G9350")){
                getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0){
                        maskingView.setVisibility(View.VISIBLE);
                    } else {
                        maskingView.setVisibility(View.GONE);
                    }
                });
            }
        }

        // 注册广播
        IntentFilter gameIntentFilter = new IntentFilter();
        gameIntentFilter.addAction("tgs_aics_game_name_update");
        gameNameReceiver = new GameNameReceiver();
        // From API 34 a receiver registered at runtime must declare whether it is exported, so the
        // flag is passed only there.
        if (Build.VERSION.SDK_INT >= 34){
            // Registered on the application context, so it outlives this activity and is
            // unregistered in onBackPressed.
            getApplicationContext().registerReceiver(gameNameReceiver, gameIntentFilter, Context.RECEIVER_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(gameNameReceiver, gameIntentFilter);
        }
        initGetMessageListener();
        tipsDialogConfig();

        findViewById("tgs_aics_form_cancel").setOnClickListener(v -> onBackPressed());
        findViewById("tgs_aics_form_submit").setOnClickListener(v -> preSubmitFormDataCheckStatus());

        layoutFormSubmitSuccess = (LinearLayout) findViewById("tgs_aics_form_submit_success_layout");
        tvFormSubmitSuccess = (TextView) findViewById("tgs_aics_form_submit_success_text");
        Button btnFormSuccessGoTo = (Button) findViewById("tgs_aics_form_submit_success_view_progress");
        btnFormSuccessGoTo.setOnClickListener(v -> {
            if (isFromIMActivity){
                onBackPressed();
            } else {
                Intent intent = new Intent(FormCreateActivity.this, IMActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        listView = (ListView) findViewById("tgs_aics_form_listview");
        // Lets the user choose up to nine photos or videos at once with the system picker.
        ActivityResultContracts.PickMultipleVisualMedia contracts = new ActivityResultContracts.PickMultipleVisualMedia(9);
        // AndroidX requires registerForActivityResult to run before the activity is started, so
        // the launcher is made here and handed to the adapter rather than built on click.
        ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(contracts, uris -> {
            // Each chosen URI becomes an ImageItem holding a file path and a video flag; the
            // adapter gets them all in one call, and an empty result leaves the form as it was.
            if (!uris.isEmpty()){
                ArrayList<ImageItem> imageItemArrayList = new ArrayList<>();
                Iterator<Uri> iterator = uris.iterator();
                while (iterator.hasNext()) {
                    Uri next = iterator.next();
                    ImageItem imageItem = new ImageItem();
                    imageItem.setPath(Utils.getRealPathFromURI(FormCreateActivity.this, next));
                    imageItem.setVideo(Utils.isVideoType(FormCreateActivity.this, next));
                    imageItemArrayList.add(imageItem);
                }
                adapter.imgSelectCallback(imageItemArrayList);
            }
        });
        // The adapter needs the separator, the launcher and the permission code so its picture
        // rows can start picking and tag each entry with its field id.
        adapter = new FormListAdapter(this, IMAGE_ITEM_PATH_SEPARATOR, launcher, FORM_REQUEST_STORAGE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Row position indexes straight into formListBean's items, which is the same list the
            // adapter shows after dealWithData.
            FormListBean.Item item = formListBean.getItems().get(position);
            showInputPopView(item);
        });

        loadDataCheckAicsUrl();
    }

    /**
     * Builds the dialog shown when the server says chat is closed or a rating is missing; its
     * right button opens IMActivity with a flag asking it to show the evaluation page.
     */
    private void tipsDialogConfig(){
        tipsDialog = new TipsDialog(this);
        tipsDialog.setTitle(getString("tgs_aics_force_evaluate_title"));
        tipsDialog.setContent(getString("tgs_aics_force_evaluate_content"));

        tipsDialog.setLeftButton(getString("tgs_aics_force_evaluate_left_btn_text"), v -> tipsDialog.dismiss());
        tipsDialog.setRightButton(getString("tgs_aics_force_evaluate_right_btn_text"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                Intent intent = new Intent(FormCreateActivity.this, IMActivity.class);
                intent.putExtra("should_pull_evaluation_page", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // On grant, resumes the pick for the row that asked for permission, using the holder and
        // item the adapter kept; on denial a dialog explains the permission. An empty result
        // array, as after a cancelled request, does nothing here.
        if (requestCode == FORM_REQUEST_STORAGE && grantResults.length > 0){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                if (adapter != null) {
                    adapter.imgPick(adapter.getCurrentPictureViewHolder(), adapter.getCurrentFormListBeanItem());
                }
            } else {
                Utils.showPermissionTipsDialog(this);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The form and WebSocket both need the server address, so when none is cached it is fetched
     * first; a failed fetch shows the error layout with retry.
     */
    private void loadDataCheckAicsUrl(){
        if (TextUtils.isEmpty(ConstantUtil.InitParams.aicsUrl)){
            CommonUtil.getAicsServerAddress(baseBean -> runOnUiThread(() -> {
                if (baseBean.isSuccess()){
                    // Starts the socket only if no screen has stored a service yet, so an existing
                    // connection is reused.
                    if (ConstantUtil.webSocketService == null){
                        initWebSocket();
                    }
                    loadData();
                } else {
                    showLoadErrorLayout(true);
                }
            }));
        } else {
            if (ConstantUtil.webSocketService == null) {
                initWebSocket();
            }
            loadData();
        }
    }

    /**
     * Starts the service so it survives unbinding, then binds to get the instance;
     * ConstantUtil.webSocketService stays null until onServiceConnected runs, so a send made
     * before then fails at once in sendMessage.
     */
    private void initWebSocket(){
        bindIntent = new Intent(this, WebSocketService.class);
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
        }, BIND_AUTO_CREATE);
    }

    /**
     * Installs this screen's handler in the single shared slot, replacing any earlier one;
     * onActivityResult installs it again.
     */
    private void initGetMessageListener(){
        ConstantUtil.getMessageListener = message -> {
            ISendMessageListener listener = messageCallBackCacheMap.get(message.getMessageId());
            // A message with a stored callback and a receipt is a reply to one of this screen's
            // sends; everything else is kept in the shared stash.
            if (listener != null && message.getMessageReceiptBean() != null){
                listener.onResult(message.getMessageReceiptBean().isSuccess(), message.getMessageReceiptBean().getErrCode(),
                        message.getMessageReceiptBean().getErrorMsg(), message);
            } else {
                // 其他消息
                if (message.getMessageType() == Message.MessageType.CHAT_WITHDRAW){
                    for (Message tmpMessage : ConstantUtil.tmpStashMessageList) {
                        if (tmpMessage.getMessageId().equals(message.getMessageId())){
                            ConstantUtil.tmpStashMessageList.remove(tmpMessage);
                            return;
                        }
                    }
                } else if (message.getMessageType() == Message.MessageType.CHAT){
                    ConstantUtil.tmpStashMessageList.add(message);
                }
            }
        };
    }

    /**
     * Slides the view 20 pixels left and right, 80 ms per pass, repeated twice in reverse mode so
     * it moves back and forth three times, then gives it focus.
     */
    private void shake(View view){
        Animation shakeAnimation = new TranslateAnimation(-20, 20, 0, 0);
        shakeAnimation.setDuration(80);
        shakeAnimation.setRepeatCount(2);
        shakeAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(shakeAnimation);
        view.requestFocus();
    }

    /**
     * Asks the server for the work-order status before submitting; if the reply says chat is not
     * allowed, the tips dialog replaces the submit. A failed status request, including a missing
     * service, still goes on to validation.
     */
    private void preSubmitFormDataCheckStatus(){
        sendMessage(Message.createStatusMessage(), (isSuccess, errCode, errMsg, receiptMessage) ->
                runOnUiThread(() -> {
                    if (isSuccess){
                        if (receiptMessage.getWorkOrderInfo() != null && !receiptMessage.getWorkOrderInfo().isCanChat()){
                            tipsDialog.show();
                        } else {
                            preSubmitFormData();
                        }
                    } else {
                        preSubmitFormData();
                    }
                }));
    }

    /**
     * Checks fields from last to first so that, of the scroll calls made, the one for the topmost
     * invalid field runs last; for example with five items, i = 0 looks at position 4 and i = 4 at
     * position 0.
     */
    private void preSubmitFormData(){
        boolean hasInvalidField = false;
        for (int i=0;i< formListBean.getItems().size();i++){
            FormListBean.Item item = formListBean.getItems().get(formListBean.getItems().size() - i - 1);
            if (item.required){
                if (item.type == FieldType.FieldTypePicture || item.type == FieldType.FieldTypeVideo){
                    // Media fields are ready when the adapter holds at least one picture for that
                    // field id; item.value is not used for them.
                    boolean isReady = adapter.getPicListById(item.fieldId).size() > 0;
                    hasInvalidField = hasInvalidField || !isReady;
                    item.isShowRequiredTip = !isReady;
                    if (!isReady){
                        listView.smoothScrollToPosition(formListBean.getItems().size() - i - 1);
                    }
                } else {
                    // Text-like required fields fail when null, empty or only whitespace, and the
                    // red tip is set or cleared to match.
                    if (item.value == null || (item.value.trim().length() == 0)){
                        hasInvalidField = true;
                        item.isShowRequiredTip = true;
                        listView.smoothScrollToPosition(formListBean.getItems().size() - i - 1);
                    } else {
                        item.isShowRequiredTip = false;
                    }
                }
            }
            // Pattern and minimum-length checks run on every field with a value, required or not,
            // and only block submit without setting the tip flag; min 0 turns the length check
            // off.
            if (!TextUtils.isEmpty(item.regExpression) && !TextUtils.isEmpty(item.value)){
                if (!item.value.matches(item.regExpression)){
                    listView.smoothScrollToPosition(formListBean.getItems().size() - i - 1);
                    hasInvalidField = true;
                }
            }
            if (item.min > 0 && item.value != null && item.value.length() > 0 && item.value.length() < item.min){
                listView.smoothScrollToPosition(formListBean.getItems().size() - i - 1);
                hasInvalidField = true;
            }
            // Refreshes the list after each item so the tip flags just set are drawn.
            adapter.notifyDataSetChanged();
        }
        if (hasInvalidField){
            return;
        }
        // 是否有图片/视频类型的选项
        if (hasFieldTypePicture()){
            // Starts each submit with no URLs so a retry does not resend results from an earlier
            // batch.
            imgUrlList.clear();
            ArrayList<ImageItem> list = adapter.getAllPicList();
            // Batch size fixed before any task starts; the finished count is compared against it
            // to detect the last task.
            final int size = list.size();
            if (list.size() > 0){
                final LoadingDialog dialog = new LoadingDialog(this);
                dialog.show();
                for (ImageItem imageItem : list) {
                    ThreadPoolUtils.getInstance().execute(() -> {
                        try {
                            // Adapter paths are stored as fieldId + separator + file path, so
                            // index 0 is the field id and index 1 the local path.
                            String fieldId = imageItem.getPath().split(IMAGE_ITEM_PATH_SEPARATOR)[0];
                            String path = imageItem.getPath().split(IMAGE_ITEM_PATH_SEPARATOR)[1];
                            HttpPostMultipart postMultipart = new HttpPostMultipart(null);
                            // The file part is the compressed copy of the image that Utils returns
                            // for the path, not the original file.
                            postMultipart.addFilePart("file", Utils.getCompressBitmapPath(FormCreateActivity.this, path));
                            UploadResultBean uploadResultBean = postMultipart.finish();
                            // A failed upload is logged and left out of imgUrlList but still
                            // counts as finished, so the form is sent without that file's URL.
                            if (uploadResultBean.isSuccess()){
                                synchronized (imgUrlList) {
                                    imgUrlList.add(fieldId + IMAGE_ITEM_PATH_SEPARATOR + uploadResultBean.getFileUrlCn());
                                }
                            } else {
                                Log.d(TAG, "upload file fail errMsg: " + uploadResultBean.getMsg());
                            }
                            // This counter and imgUrlList are changed from pool threads under a
                            // lock on imgUrlList. Submission fires when the count reaches the
                            // number of files queued in this batch.
                            boolean isLast;
                            synchronized (imgUrlList) {
                                committedPicCount++;
                                // Checking and resetting inside the same lock means exactly one
                                // task sees the count equal the batch size; for a batch of three,
                                // the third task to finish sees 3, resets to 0 and submits.
                                isLast = committedPicCount == size;
                                if (isLast) {
                                    committedPicCount = 0;
                                }
                            }
                            if (isLast){
                                // Called from a pool thread; submitFormData posts its work to the
                                // UI thread itself.
                                submitFormData();
                                runOnUiThread(dialog::dismiss);
                            }
                        } catch (Exception e) {
                            // On an exception the counter goes back to zero, a toast is shown
                            // unless one was shown in the last three seconds, and this batch's
                            // loading dialog is closed.
                            ErrorUtils.printExceptionInfo(e);
                            committedPicCount = 0;
                            runOnUiThread(() -> {
                                if (System.currentTimeMillis() - lastUploadFileExceptionTimestamp > 3 * 1000){
                                    lastUploadFileExceptionTimestamp = System.currentTimeMillis();
                                    Utils.showToast(FormCreateActivity.this, ResourceUtil.getString(FormCreateActivity.this, "tgs_aics_network_error_retry_later"));
                                }
                                dialog.dismiss();
                            });
                        }
                    });
                }
            } else {
                submitFormData();
            }
        } else {
            submitFormData();
        }
    }

    /**
     * True as soon as any picture or video field is found, false for a form with neither.
     */
    private boolean hasFieldTypePicture(){
        for (FormListBean.Item item : formListBean.getItems()) {
            if (item.type == FieldType.FieldTypePicture || item.type == FieldType.FieldTypeVideo){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one JSON object per non-Text field, wraps them with ids from the url into a form
     * message, and sends it; everything runs on the UI thread so it can be called from an upload
     * thread.
     */
    private void submitFormData(){
        runOnUiThread(() -> {
            final LoadingDialog dialog = new LoadingDialog(this);
            dialog.show();
            JSONArray jsonArray = new JSONArray();
            for (FormListBean.Item item : formListBean.getItems()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    if (item.type == FieldType.FieldTypeText){
                        continue;
                    }
                    // After dealWithData, a date-range item's label and field name are plain
                    // strings; other kinds are left out of the object.
                    if (item.label instanceof String){
                        jsonObject.put("label", item.label);
                    }
                    if (item.fieldName instanceof String){
                        jsonObject.put("fieldName", item.fieldName);
                    }
                    // Sent as the strings "true" or "false", not as a JSON boolean.
                    jsonObject.put("required", item.required ? "true" : "false");
                    // Joins every URL uploaded for this field id with commas and drops the
                    // trailing comma; for example "f1@@@a" and "f1@@@b" give "a,b". A media field
                    // with no uploaded URL gets no value key.
                    if (item.type == FieldType.FieldTypePicture || item.type == FieldType.FieldTypeVideo){
                        StringBuilder stringBuilder = new StringBuilder();
                        for (String s : imgUrlList) {
                            String fieldId = s.split(IMAGE_ITEM_PATH_SEPARATOR)[0];
                            if (item.fieldId.equals(fieldId)){
                                stringBuilder.append(s.split(IMAGE_ITEM_PATH_SEPARATOR)[1]).append(",");
                            }
                        }
                        if (stringBuilder.length() > 0){
                            jsonObject.put("value", stringBuilder.substring(0, stringBuilder.length() - 1));
                        }
                    } else {
                        jsonObject.put("value", item.value);
                    }
                    jsonObject.put("type", convert2FormItemType(item.type));
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
                jsonArray.put(jsonObject);
            }
            Utils.hideKeyboard(this, listView);
            // Id, language and provider come from the launch url's query parameters; title and
            // show id come from the loaded form.
            Message message = Message.createRatingWithFormId(messageIdWithForm, getUrlParamId(url),
                    formListBean.getTitle(), formListBean.getFormShowId(),
                    getUrlParamLanguage(url), jsonArray.toString(), getUrlParamProvider(url));
            sendMessage(message, (isSuccess, errCode, errMsg, receiptMessage) -> {
                runOnUiThread(() -> {
                    try {
                        dialog.dismiss();
                        if (isSuccess){
                            // On success the success layout covers the form, and the receipt and
                            // the form's message id are stashed in ConstantUtil for other screens
                            // to read.
                            layoutFormSubmitSuccess.setVisibility(View.VISIBLE);
                            // 表单提交成功，缓存当前消息
                            ConstantUtil.tmpStashMessageList.add(receiptMessage);
                            ConstantUtil.tmpStashFormMessageId = messageIdWithForm;
                        } else {
                            // EXPIRED shows a toast, NOT_RATED opens the rating prompt, and any
                            // other code, including -1 for a missing service, shows the server's
                            // or sendMessage's text.
                            if (errCode == ConstantUtil.MessageErrorCode.EXPIRED){
                                Utils.showToast(this, getString("tgs_aics_expired_tips"));
                            } else if (errCode == ConstantUtil.MessageErrorCode.NOT_RATED){
                                tipsDialog.show();
                            } else {
                                Utils.showToast(this, errMsg);
                            }
                        }
                    } catch (Exception e){}
                });
            });
        });
    }

    @Override
    public void reloadData(View view) {
        // Retry from the error layout repeats the whole load, including the server-address check.
        super.reloadData(view);
        showLoading();
        loadDataCheckAicsUrl();
    }

    private void loadData(){
        // Extras are read again on each load, so a retry uses the same intent values.
        isFromIMActivity = getIntent().getBooleanExtra("is_from_im_activity", false);
        boolean formIsCommitted = getIntent().getBooleanExtra("form_is_committed", false);
        messageIdWithForm = getIntent().getStringExtra("message_id_with_form");
        url = getIntent().getStringExtra("url");
        HttpApi.getInstance().getFormData(this, getUrlParamId(url), queryResultBean -> runOnUiThread(() -> {
            hideLoading();
            // A null or failed result shows the error layout with retry and falls back to the app
            // name as title.
            if (queryResultBean == null || !queryResultBean.isSuccess()){
                setAppNameTitle();
                showLoadErrorLayout(true);
                return;
            }
            if (queryResultBean instanceof FormListBean){
                formListBean = (FormListBean) queryResultBean;
                // A form already submitted shows only the success layout and never builds the
                // rows.
                if (formIsCommitted){
                    tvFormSubmitSuccess.setText(TextUtils.isEmpty(formListBean.getSubmitText()) ? getString("tgs_aics_submit_success") : formListBean.getSubmitText());
                    layoutFormSubmitSuccess.setVisibility(View.VISIBLE);
                } else {
                    if (formListBean.getItems().size() > 0){
                        dealWithData();
                    } else {
                        // A form with no items shows the error layout, called with false.
                        showLoadErrorLayout(false);
                    }
                }
                if (!TextUtils.isEmpty(formListBean.getTitle())){
                    setTitle(formListBean.getTitle());
                } else {
                    setAppNameTitle();
                }
            }
        }));
    }

    /**
     * Splits each date-range item into two rows, start then end, and sets grid width for the
     * screen orientation before giving the list to the adapter.
     */
    private void dealWithData(){
        tvFormSubmitSuccess.setText(TextUtils.isEmpty(formListBean.getSubmitText()) ? getString("tgs_aics_submit_success") : formListBean.getSubmitText());
        int index = 0;
        List<Integer> indexList = new ArrayList<>();
        for (FormListBean.Item item : formListBean.getItems()) {
            // indexList holds one-based positions in the list before any insertion.
            index = index + 1;
            if (item.type == FieldType.FieldTypeDateRange){
                indexList.add(index);
            }
        }
        // Each insertion shifts later items down by one, hence the + i; with ranges at zero-based
        // 1 and 3, indexList is [2, 4], the first pass reads 1 and inserts at 2, and the second
        // reads 4 and inserts at 5.
        for (int i = 0; i < indexList.size(); i++) {
            int indexNum = indexList.get(i);
            FormListBean.Item item = formListBean.getItems().get(indexNum - 1 + i);
            item.isStart = true;
            String endLabel = "";
            String endFieldName = "";
            // A list label or field name is split into its first entry for the start row and its
            // last entry for the end row; a non-list value stays on the start row and the end row
            // gets an empty string.
            if (item.label instanceof List){
                List<String> labelList = (List<String>) item.label;
                String startLabel = labelList.get(0);
                endLabel = labelList.get(labelList.size() - 1);
                item.label = startLabel;
            }
            if (item.fieldName instanceof List){
                List<String> fieldNameList = (List<String>) item.fieldName;
                String startFieldName = fieldNameList.get(0);
                endFieldName = fieldNameList.get(fieldNameList.size() - 1);
                item.fieldName = startFieldName;
            }
            FormListBean.Item cloneItem = item.clone();
            cloneItem.label = endLabel;
            cloneItem.isStart = false;
            cloneItem.fieldName = endFieldName;
            formListBean.getItems().add(indexNum + i, cloneItem);
        }
        // Seven columns in landscape and four in portrait, the same counts onConfigurationChanged
        // uses.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (adapter != null) {
                adapter.setGridLayoutCount(7);
            }
        } else {
            if (adapter != null) {
                adapter.setGridLayoutCount(4);
            }
        }
        if (adapter != null) {
            adapter.setDataSources(formListBean.getItems());
        }
    }

    private void showInputPopView(FormListBean.Item item){
        // Only select, multi-select, date and date-range rows open a picker on tap; every other
        // type does nothing here.
        switch (item.type){
            case FieldTypeSelect:
                showSelectDialog(item, false);
                break;
            case FieldTypeMultipleSelect:
                showSelectDialog(item, true);
                break;
            case FieldTypeDate:
            case FieldTypeDateRange:
                showTimerPickerDialog(item);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a bottom sheet as wide as the screen and half its height, closed by a tap outside or
     * the back row.
     */
    private void showSelectDialog(FormListBean.Item item, boolean isMultiple){
        Dialog bottomDialog = new Dialog(this, ResourceUtil.getStyle(this, "BottomDialog"));
        View bottomView = LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_layout_bottom_select_dialog"), null);
        initSingleSelectDialogView(bottomView, bottomDialog, item, isMultiple);
        bottomDialog.setContentView(bottomView);
        ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = getResources().getDisplayMetrics().heightPixels/2;
        bottomView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.setCanceledOnTouchOutside(true);
        bottomDialog.getWindow().setWindowAnimations(ResourceUtil.getStyle(this, "BottomDialog_Animation"));
        bottomDialog.show();
    }

    private void initSingleSelectDialogView(View bottomView, Dialog bottomDialog, FormListBean.Item item, boolean isMultiple){
        bottomView.findViewById(ResourceUtil.getId(this, "tgs_aics_back_layout")).setOnClickListener(v -> bottomDialog.dismiss());
        TextView tvLabel = bottomView.findViewById(ResourceUtil.getId(this, "tgs_aics_title"));
        tvLabel.setText(item.label.toString());
        TextView tvConfirm = bottomView.findViewById(ResourceUtil.getId(this, "tgs_aics_confirm"));
        if (isMultiple) {
            multipleSelectLogic(bottomView, item, bottomDialog, tvConfirm);
        } else {
            singleSelectLogic(bottomView, item, bottomDialog, tvConfirm);
        }
    }

    /**
     * Each radio button's id is its option index, so the group's checked id is the chosen index;
     * an earlier choice is checked again and enables Confirm.
     */
    private void singleSelectLogic(View bottomView, FormListBean.Item item, Dialog bottomDialog, TextView tvConfirm){
        RadioGroup radioGroup = bottomView.findViewById(ResourceUtil.getId(this, "tgs_aics_radio_group"));
        radioGroup.setVisibility(View.VISIBLE);
        for (int i=0;i< item.options.size();i++){
            String value = item.options.get(i).get("label");
            RadioButton radioButton = (RadioButton) LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_radio_button"), null);
            radioButton.setId(i);
            if (item.selectIndexs != null) {
                for (Integer selectIndex : item.selectIndexs) {
                    if (selectIndex == i){
                        radioButton.setChecked(true);
                    }
                }
                if (item.selectIndexs.size() > 0){
                    tvConfirm.setEnabled(true);
                    tvConfirm.setTextColor(Color.parseColor("#038CF4"));
                }
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            radioButton.setLayoutParams(layoutParams);
            radioButton.setText(value);
            radioButton.setOnCheckedChangeListener((v, isChecked) -> {
                if (isChecked){
                    tvConfirm.setEnabled(true);
                    tvConfirm.setTextColor(Color.parseColor("#038CF4"));
                }
            });
            // A one-pixel divider is added after each option inside the radio group.
            radioGroup.addView(radioButton);
            View line = new View(this);
            ViewGroup.LayoutParams lineLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            line.setLayoutParams(lineLayoutParams);
            line.setBackgroundColor(Color.parseColor("#EBEFF2"));
            radioGroup.addView(line);
        }
        tvConfirm.setOnClickListener(v -> {
            bottomDialog.dismiss();
            // Confirm replaces the selection with one index, lets the item rebuild its value from
            // it, clears the tip and redraws the list.
            item.selectIndexs = new ArrayList<>();
            item.selectIndexs.add(radioGroup.getCheckedRadioButtonId());
            item.refreshValue();
            item.isShowRequiredTip = false;
            adapter.setDataSources(formListBean.getItems());
        });
    }

    /**
     * Keeps a flag per option, indexed by the checkbox id that equals the option index; flags
     * start from the item's current selection and follow each check change.
     */
    private void multipleSelectLogic(View bottomView, FormListBean.Item item, Dialog bottomDialog, TextView tvConfirm){
        boolean[] booleanArray = new boolean[item.options.size()];
        LinearLayout checkBoxLayout = bottomView.findViewById(ResourceUtil.getId(this, "tgs_aics_multi_select_layout"));
        checkBoxLayout.setVisibility(View.VISIBLE);
        for (int i=0;i< item.options.size();i++){
            String value = item.options.get(i).get("label");
            CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(getLayoutId("tgs_aics_multiple_select_button"), null);
            checkBox.setId(i);
            if (item.selectIndexs != null) {
                for (Integer selectIndex : item.selectIndexs) {
                    if (selectIndex == i){
                        checkBox.setChecked(true);
                        booleanArray[i] = true;
                    }
                }
                if (item.selectIndexs.size() > 0){
                    tvConfirm.setEnabled(true);
                    tvConfirm.setTextColor(Color.parseColor("#038CF4"));
                }
            }
            checkBox.setText(value);
            checkBox.setOnCheckedChangeListener((v, isChecked) -> {
                if (isChecked){
                    tvConfirm.setEnabled(true);
                    tvConfirm.setTextColor(Color.parseColor("#038CF4"));
                }
                booleanArray[checkBox.getId()] = isChecked;
            });
            checkBoxLayout.addView(checkBox);
            View line = new View(this);
            ViewGroup.LayoutParams lineLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            line.setLayoutParams(lineLayoutParams);
            line.setBackgroundColor(Color.parseColor("#EBEFF2"));
            checkBoxLayout.addView(line);
        }
        // Confirm rebuilds the selection from the flags in option order; for options A, B, C with
        // C then A checked it stores [0, 2].
        tvConfirm.setOnClickListener(v -> {
            bottomDialog.dismiss();
            item.selectIndexs = new ArrayList<>();
            for (int j = 0; j < booleanArray.length; j++) {
                if (booleanArray[j]){
                    item.selectIndexs.add((Integer) j);
                }
            }
            item.refreshValue();
            if (item.selectIndexs.size() > 0){
                item.isShowRequiredTip = false;
            } else {
                // An empty selection brings the tip back only for a required field.
                item.isShowRequiredTip = item.required;
            }
            adapter.setDataSources(formListBean.getItems());
        });
    }

    private void showTimerPickerDialog(FormListBean.Item item){
        // A format equal to "yyyy-mm-dd", ignoring case, gets a date-only wheel; any other format
        // gets date and time.
        if (item.format.toLowerCase(Locale.ROOT).equals("yyyy-mm-dd")){
            showDatePickerDialog(item);
        } else {
            showDatimePickerDialog(item);
        }
    }

    private void showDatePickerDialog(FormListBean.Item item){
        DatePicker picker = new DatePicker(this);
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        wheelLayout.setDateMode(DateWheelLayout.YEAR_MONTH_DAY);
        wheelLayout.setDateFormatter(new UnitDateFormatter(this));
        // The wheel is limited to the range in this call and starts on today.
        wheelLayout.setRange(DateEntity.target(2000, 1, 1),
                DateEntity.target(2050, 12, 31), DateEntity.today());
        wheelLayout.setCurtainEnabled(true);
        wheelLayout.setCurtainColor(0xFF317DFC);
        wheelLayout.setIndicatorEnabled(true);
        wheelLayout.setIndicatorColor(0xFF317DFC);
        // Indicator size and text size are given in pixels, so density converts 2 dp and 14 sp.
        wheelLayout.setIndicatorSize(2 * getResources().getDisplayMetrics().density);
        wheelLayout.setTextColor(0xFF505C66);
        wheelLayout.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        wheelLayout.setSelectedTextColor(0xFFFFFFFF);
        picker.setTitle(item.label.toString());
        // 选中回调
        picker.setOnDatePickedListener((year, month, day) -> {
            // Year, month and day are zero-padded to four, two and two digits, so month 3 and day
            // 5 become "03" and "05".
            item.value = String.format("%04d-%02d-%02d", year, month, day);
            item.isShowRequiredTip = false;
            adapter.setDataSources(formListBean.getItems());
        });
        picker.getWheelLayout().setResetWhenLinkage(false);
        picker.show();
    }

    private void showDatimePickerDialog(FormListBean.Item item){
        DatimePicker picker = new DatimePicker(this);
        DatimeWheelLayout wheelLayout = picker.getWheelLayout();
        // 选中回调
        picker.setOnDatimePickedListener((year, month, day, hour, minute, second) -> {
            // Seconds from the wheel are dropped and hours are on a 24-hour clock; hour 9 and
            // minute 7 become "09:07".
            item.value = String.format("%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
            item.isShowRequiredTip = false;
            adapter.setDataSources(formListBean.getItems());
        });
        picker.getWheelLayout().setResetWhenLinkage(false, false);
        picker.setTitle(item.label.toString());
        wheelLayout.setDateMode(DateWheelLayout.YEAR_MONTH_DAY);
        wheelLayout.setTimeMode(DatimeWheelLayout.HOUR_24_NO_SECOND);
        wheelLayout.setDateFormatter(new UnitDateFormatter(this));
        wheelLayout.setTimeFormatter(new UnitTimeFormatter(this));
        wheelLayout.setRange(DatimeEntity.target(2000, 1, 1, 0, 0, 0),
                DatimeEntity.target(2050, 12, 31, 23, 59, 59), DatimeEntity.now());
        wheelLayout.setCurtainEnabled(true);
        wheelLayout.setCurtainColor(0xFF317DFC);
        wheelLayout.setIndicatorEnabled(true);
        wheelLayout.setIndicatorColor(0xFF317DFC);
        wheelLayout.setIndicatorSize(2 * getResources().getDisplayMetrics().density);
        wheelLayout.setTextColor(0xFF505C66);
        wheelLayout.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        wheelLayout.setSelectedTextColor(0xFFFFFFFF);
        picker.show();
    }

    /**
     * Stores the callback under the message id before sending so a fast receipt can find it; with
     * no service the callback runs at once, on the calling thread, with false, -1 and a null
     * receipt message.
     */
    public void sendMessage(Message message, ISendMessageListener listener){
        messageCallBackCacheMap.put(message.getMessageId(), listener);
        if (ConstantUtil.webSocketService != null){
            ConstantUtil.webSocketService.sendMsg(Message.message2JsonStr(message));
        } else {
            Log.e("aics.FromCreateActivity", "sendMessage null webSocketService");
            listener.onResult(false, -1, "Null WebSocketService", null);
        }
    }

    /**
     * Result data returned to the caller; it carries no extras.
     */
    private final Intent callbackData = new Intent();
    @Override
    public void onBackPressed() {
        try {
            if (bindIntent != null) {
                stopService(bindIntent);
            }
            if (gameNameReceiver != null){
                getApplicationContext().unregisterReceiver(gameNameReceiver);
            }
        } catch (Exception ignored){}
        setResult(Activity.RESULT_OK, callbackData);
        finish();
    }

    /**
     * Redraws the background when the update broadcast arrives, as initView did.
     */
    class GameNameReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadBackgroundImage(rootLayout, true);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            adapter.setGridLayoutCount(7);
        } else {
            adapter.setGridLayoutCount(4);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initGetMessageListener();
    }
}
