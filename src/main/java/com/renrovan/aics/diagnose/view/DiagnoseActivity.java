/*
 * Runs a network diagnosis through the DiagnoseManager singleton and renders it: the list of
 * checks in a RecyclerView, a counter, a progress bar and an estimated time, and a logo and two
 * buttons whose roles depend on the manager's status. The activity registers as the manager's
 * update listener in onCreate and unregisters in onDestroy. Updates may arrive on any thread and
 * are re-posted to the main thread before touching views. It also starts and binds
 * WebSocketService and publishes the bound instance in the static ConstantUtil.webSocketService,
 * which other screens share. From a finished check, the latest result can be uploaded as a file
 * and handed to IMActivity.
 */
package com.renrovan.aics.diagnose.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Path;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.bean.Message;
import com.renrovan.aics.bean.UploadResultBean;
import com.renrovan.aics.diagnose.DiagnoseManager;
import com.renrovan.aics.diagnose.IDiagnose;
import com.renrovan.aics.diagnose.Result;
import com.renrovan.aics.diagnose.listener.OnDiagnoseUpdate;
import com.renrovan.aics.diagnose.utils.D;
import com.renrovan.aics.diagnose.utils.UiUtils;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.http.HttpPostMultipart;
import com.renrovan.aics.listener.ISendMessageListener;
import com.renrovan.aics.ui.activity.BaseActivity;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.ui.dialog.TipsDialog;
import com.renrovan.aics.utils.CommonUtil;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.websocket.WebSocketService;
import com.ypx.imagepicker.utils.PStatusBarUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DiagnoseActivity extends BaseActivity implements OnDiagnoseUpdate {
    /**
     * Last status that updateStatus fully rendered; a call with the same value only refreshes the
     * counter and skips the redraw.
     */
    private int mStatus;
    private final DiagnoseListAdapter mDiagnoseListAdapter = new DiagnoseListAdapter();
    /**
     * Created once on the first layout pass after a RUNNING status and reused for later runs, so
     * it stays tied to the first logo view it was built for.
     */
    private ObjectAnimator animator;
    /**
     * Translation of the logo captured just before the animation starts; the cancel listener
     * writes these back so the logo returns to its resting place.
     */
    private float originalTranslationX;
    private float originalTranslationY;
    private TipsDialog tipsDialog;
    /**
     * bindIntent and serviceConnection stay null unless initWebSocket ran, which is why
     * onBackPressed and onDestroy check them before stopping or unbinding.
     */
    private Intent bindIntent;
    private ServiceConnection serviceConnection;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        D.D("Diagnose activity onCreate." + hashCode());
        // The listener is registered before the check is started below, so updates the manager
        // sends for this run reach the activity.
        DiagnoseManager.getInstance().addListener(this);
        super.onCreate(savedInstanceState);
        startCheck();
        // The dialog is built after startCheck; the Back and cancel paths check tipsDialog for
        // null before showing it.
        initTipsDialog();
        PStatusBarUtil.setStatusBar(this,Color.WHITE,false,true);
    }
    private void initTipsDialog() {
        // Confirmation shown while a check runs: the left button only closes it, the right one
        // closes it and then cancels the check and finishes the activity.
        tipsDialog = new TipsDialog(this);
        tipsDialog.setTitle(ResourceUtil.getString(this, "tgs_aics_diagnose_cancel_check_tips_title"));
        tipsDialog.setContent(ResourceUtil.getString(this, "tgs_aics_diagnose_cancel_check_tips"));
        tipsDialog.setContentAlign(Gravity.CENTER);
        tipsDialog.setLeftButton(ResourceUtil.getString(this, "tgs_aics_cancel"), v -> tipsDialog.dismiss());
        tipsDialog.setRightButton(ResourceUtil.getString(this, "tgs_aics_confirm"), v -> {
            tipsDialog.dismiss();
            cancelCheck(true);
        });
    }
    @Override
    public void onDiagnoseUpdate(IDiagnose iDiagnose) {
        // Called by the manager, possibly from a worker thread; it re-enters itself through
        // runOnUiThread so the rest always runs on the main thread. A null argument still
        // refreshes the counter and status but updates no row.
        if(!UiUtils.isMainThread()) {
            runOnUiThread(() -> onDiagnoseUpdate(iDiagnose));
            return;
        }
        updateCheckCountProgress();
        updateStatus(DiagnoseManager.getInstance().getStatus());
        if(iDiagnose != null) {
            mDiagnoseListAdapter.updateItem(iDiagnose);
        }
    }
    @Override
    protected void initView() {
        LinearLayout layout = (LinearLayout) findViewById("tgs_aics_activity_diagnose_root_layout");
        // On target and device API 35 or higher the background waits for the first window insets,
        // so the navigation bar height is known before it loads; once isGetNavigationBarHeight is
        // set, later calls take the else branch. In landscape or reverse landscape on these
        // versions, neither branch loads the background here.
        if (getApplicationInfo().targetSdkVersion >= 35 && Build.VERSION.SDK_INT >= 35 && !isGetNavigationBarHeight) {
            if (!ConstantUtil.isLandscape && !ConstantUtil.isReverseLandscape) {
                layout.setOnApplyWindowInsetsListener((view, insets) -> {
                    navigationBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                    isGetNavigationBarHeight = true;
                    loadBackgroundImage(layout,true);
                    return insets;
                });
            }
        } else {
            loadBackgroundImage(layout,true);
        }
        setAppNameTitle();
        // Renders the layout for status 10000 before any manager update, so mStatus holds that
        // value and the first update carrying a different status triggers a full redraw.
        updateStatus(10000);
        View listView = findViewById("tgs_aics_diagnose_listRecycleView");
        // The list is wired only when the view really is a RecyclerView; otherwise the adapter is
        // still filled but shows nothing.
        if (listView instanceof RecyclerView) {
            RecyclerView diagnoseListRecycleView = (RecyclerView) listView;
            diagnoseListRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            diagnoseListRecycleView.setAdapter(mDiagnoseListAdapter);
        }
        // With no server address yet, it is fetched first and the socket is bound on the main
        // thread only if the fetch succeeded. Both branches skip binding when a shared service
        // instance already exists, so a second diagnose screen reuses it.
        if (TextUtils.isEmpty(ConstantUtil.InitParams.aicsUrl)) {
            CommonUtil.getAicsServerAddress(bean -> runOnUiThread(() -> {
                if (bean.isSuccess() && ConstantUtil.webSocketService == null) {
                    initWebSocket();
                }
            }));
        } else {
            if (ConstantUtil.webSocketService == null) {
                initWebSocket();
            }
        }
    }


    private void initWebSocket() {
        // The service is both started and bound, so it outlives this binding, which onDestroy
        // releases. It is stopped explicitly in onBackPressed when leaving outside a check.
        bindIntent = new Intent(this, WebSocketService.class);
        startService(bindIntent);
        D.D("Binding diagnose activity socket service.");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                D.D("Succeed bind diagnose activity socket service.");
                // The cast relies on WebSocketService returning a JWebSocketClientBinder from
                // onBind; the service instance is then shared through the static field.
                WebSocketService.JWebSocketClientBinder binder = (WebSocketService.JWebSocketClientBinder) service;
                ConstantUtil.webSocketService = binder.getService();
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Cleared on an unexpected disconnect so sendMessage logs instead of using a dead
                // service.
                ConstantUtil.webSocketService = null;
            }
        };
        bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        // During status STATUS_RUNNING Back does not leave. It asks for confirmation through tipsDialog,
        // whose confirm button cancels the check and finishes.
        if (DiagnoseManager.getInstance().getStatus() == DiagnoseManager.STATUS_RUNNING) {
            if (tipsDialog != null && !tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        } else {
            // Any exception from stopService is swallowed so that Back always reaches
            // super.onBackPressed.
            try {
                if (bindIntent != null) {
                    stopService(bindIntent);
                    // The stopped service ends once unbound, so it is no longer shared.
                    ConstantUtil.webSocketService = null;
                }
            } catch (Exception ignored) {
            }
            super.onBackPressed();
        }
    }

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_diagnose";
    }

    /**
     * Used by the main button while a check runs: a running check asks for confirmation first.
     * Otherwise it cancels and finishes at once, without stopping the service as onBackPressed
     * does.
     */
    private void cancelCheckBefore() {
        if (DiagnoseManager.getInstance().getStatus() == DiagnoseManager.STATUS_RUNNING) {
            if (tipsDialog != null && !tipsDialog.isShowing()) {
                tipsDialog.show();
            }
        } else {
            cancelCheck(true);
        }
    }

    /**
     * Clears the manager's diagnoses through removeDiagnose(null) and returns true. finishActivity
     * is false from onDestroy, where the activity is already going away.
     */
    private boolean cancelCheck(boolean finishActivity) {
        DiagnoseManager.getInstance().removeDiagnose(null);
        if (finishActivity) {
            finish();
        }
        return true;
    }
    private boolean startCheck() {
        boolean ret = false;
        // When a check is already running with status STATUS_RUNNING, this activity attaches to it rather
        // than starting a second one. The adapter is refreshed either way.
        if (DiagnoseManager.getInstance().getStatus() != DiagnoseManager.STATUS_RUNNING) {
            D.D("To start check.");
            // The callback runs when the manager reports an end result and uploads that result
            // automatically; ret is whatever startDiagnose returns.
            ret = DiagnoseManager.getInstance().startDiagnose(this, null, null, (status, result) -> autoUploadNetDiagnoseResult(result));
        } else {
            D.D("Not need to start check again while already checking.");
            ret = true;
        }
        // Reloads the adapter from the manager's full list, so a screen that attached to a running
        // check shows the items already in progress.
        mDiagnoseListAdapter.set(DiagnoseManager.getInstance().getAllDiagnoses());
        updateCheckCountProgress();
        return ret;
    }

    private void autoUploadNetDiagnoseResult(Result result) {
        D.D("autoUploadNetDiagnoseResult");
        // Sends the result's string form, the same text that feedbackToDeveloper writes to its
        // file.
        HttpApi.getInstance().netDiagnoseUpload(this, result.toString());
    }

    // A null content deletes the file instead of writing it.
    private void writeDiagnoseResultIntoFile(File file, String content) {
        if (file == null) {
            D.E("Fail write diagnose result into file while file invalid.");
            return;
        }
        D.D("Prepare write diagnose result into file.");
        FileOutputStream fos = null;
        try {
            // Existence is read once, before both branches, so the delete and the create decisions
            // use the same value.
            boolean isExists = file.exists();
            if (content == null) {
                if (isExists) {
                    file.delete();
                }
                return;
            }
            if (!isExists) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            // Content is written as UTF-8 and overwrites the whole file. Any exception is only
            // logged, so the caller goes on to its next step whether or not the write succeeded.
            fos.write(content.getBytes("utf-8"));
            fos.flush();
            D.D("Finish write diagnose result into file." + file.length());
        } catch (Exception e) {
            D.D("Exception write diagnose result into file.e=" + e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // Ignored.
                }
            }
        }
    }

    /**
     * Shows a loading dialog, then on a pool thread writes the latest result to a temp file,
     * uploads it as the multipart part "file", and on success opens IMActivity with the returned
     * address as the "DiagnoseUploadUrl" extra and finishes this screen. A null latest result
     * makes the writer delete the temp file before it is attached to the upload.
     */
    private void feedbackToDeveloper() {
        D.D("On click feedback to developer.");
        LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // This Handler is created on the main thread by the click, so the dialog is dismissed
        // there after 6000 ms whether or not the upload has ended. The isShowing check and the
        // catch cover the case where it is already gone.
        new Handler().postDelayed(() -> {
            try {
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            } catch (Exception ignored) {
            }
        }, 6000);
        ThreadPoolUtils.getInstance().execute(() -> {
            try {
                File diagnoseFile = File.createTempFile("diagnose", ".txt");
                Result result = DiagnoseManager.getInstance().getLatestResult();
                writeDiagnoseResultIntoFile(diagnoseFile, (result != null ? result.toString() : null));
                HttpPostMultipart httpPostMultipart = new HttpPostMultipart(null);
                httpPostMultipart.addFilePart("file", diagnoseFile);
                UploadResultBean uploadResultBean = httpPostMultipart.finish();
                // Success needs a non-null bean whose isSuccess is true; the address may still be
                // null, which the log lines handle by printing an empty string or -1.
                if (uploadResultBean != null && uploadResultBean.isSuccess()) {
                    String diagnoseUrl = uploadResultBean.getFileUrlCn();
                    D.D("Finish upload feedback result: " + (diagnoseUrl != null ? diagnoseUrl : ""));
                    try {
                        D.D("Finish diagnose activity after upload diagnose feedback result." + (diagnoseUrl != null ? diagnoseUrl.length() : (-1)));
                        Intent intent = new Intent(DiagnoseActivity.this, IMActivity.class);
                        intent.putExtra("DiagnoseUploadUrl",diagnoseUrl);
                        // startActivity and finish are called from the pool thread; a thrown
                        // exception is only logged and the dialog is still dismissed below.
                        startActivity(intent);
                        finish();
                    } catch (Exception e) {
                        D.E("Exception start im activity after diagnose upload succeed." + "e=" + e);
                    }
                } else {
                    D.E("Fail upload diagnose file. errMsg: " + (uploadResultBean != null ? uploadResultBean.getMsg() : null));
                    runOnUiThread(() -> Utils.showToast(DiagnoseActivity.this, getString("tgs_aics_send_fail_try_again_later")));
                }
                // Reached after both the success and the failure branch, so the dialog closes even
                // when this screen has already been finished.
                runOnUiThread(loadingDialog::dismiss);
            } catch (Exception e) {
                D.E("Exception feedback to developer." + e);
                runOnUiThread(() -> {
                    Utils.showToast(DiagnoseActivity.this, getString("tgs_aics_send_fail_try_again_later"));
                    loadingDialog.dismiss();
                });
            }
        });
    }
    private void sendMessage(Message message, ISendMessageListener sendMessageListener) {
        if (message == null) {
            return;
        }
        // The message is marked SENDING before the send is tried. With no shared service it is
        // only logged, and the status stays SENDING.
        message.setSendStatus(Message.MessageSendStatus.SENDING);
        if(ConstantUtil.webSocketService != null) {
            ConstantUtil.webSocketService.sendMsg(Message.message2JsonStr(message));
        }else{
            D.E("sendMessage null webSocketService");
        }
    }
    /**
     * Reads the current index and intended time from the adapter and renders the counter as
     * 1-based. For example, getCurrent giving [2, 180000] with 5 items shows "3" of "5", a
     * progress of 2 * 100 / 5 = 40 and an estimate of 3 minutes. A zero or negative index is
     * treated as 0, so the counter then shows 1 and the bar 0.
     */
    private boolean updateCheckCountProgress() {
        // Filled by the adapter: [0] current index, [1] intended time in milliseconds.
        long[] intendTime = new long[2];
        mDiagnoseListAdapter.getCurrent(intendTime);
        int current = intendTime[0] <= 0 ? 0 : (int) intendTime[0];
        updateCheckIntendTime(intendTime[1]);
        int count = (mDiagnoseListAdapter != null ? mDiagnoseListAdapter.getItemCount() : 0);
        UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkCountProgress")), ResourceUtil.getString(this, "tgs_aics_diagnose_checkCountProgress", current + 1, count));
        View checkProgressView = findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkProgress"));
        if (checkProgressView != null) {
            if (checkProgressView instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) checkProgressView;
                // With no items the bar is set to 0, which avoids dividing by zero; the second
                // argument animates the change.
                progressBar.setProgress(count > 0 && current >= 0 ? (int) (current * 100.0f / count) : 0, true);
            }
        }
        return true;
    }

    private boolean updateCheckIntendTime(long intendTime) {
        // Milliseconds become whole minutes, rounded down, and anything under one minute is shown
        // as 1. For example 150000 ms gives 150 / 60 = 2, and 59000 ms or a non-positive value
        // gives 0, which becomes 1.
        long ret = (intendTime <= 0 ? 0 : (intendTime / 1000 / 60));
        if (ret <= 0) {
            ret = 1;
        }
        UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkIntendTime")), ResourceUtil.getString(this, "tgs_aics_diagnose_intendMinuteTime", ret));
        return true;
    }
    private void loadCheckAnimation(ImageView imageView) {
        // The animation waits for a global layout pass so getX and getY hold laid-out positions.
        // The listener removes itself after its first run, so each call starts the animation at
        // most once.
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                originalTranslationX = imageView.getTranslationX();
                originalTranslationY = imageView.getTranslationY();
                Path path = new Path();
                // A clockwise circle of radius 50 centred 20 pixels above the logo's current
                // position. The path is only used when the animator is first created; on later
                // calls it is built and discarded, and the existing animator restarts on its
                // original circle.
                path.addCircle(imageView.getX(), imageView.getY() - 20, 50, Path.Direction.CW);
                if (animator == null) {
                    // Drives the view's X and Y properties along the path, one full circle every
                    // 1500 ms, repeating forever at constant speed until cancelled.
                    animator = ObjectAnimator.ofFloat(imageView, View.X, View.Y, path);
                    animator.setRepeatCount(ObjectAnimator.INFINITE);
                    animator.setRepeatMode(ObjectAnimator.RESTART);
                    animator.setInterpolator(new LinearInterpolator());
                    animator.setDuration(1500);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            // Moving X and Y along the path changes the view's translation, so
                            // writing back the values captured before the start puts the logo back
                            // where it was.
                            imageView.setTranslationX(originalTranslationX);
                            imageView.setTranslationY(originalTranslationY);
                        }
                    });
                }
                animator.start();
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }
    private void cancelCheckAnimation(ImageView imageView) {
        // Cancelling fires onAnimationCancel, which restores the logo's translation; before the
        // first RUNNING status there is no animator and nothing happens.
        if (animator != null) {
            animator.cancel();
        }
    }

    private void updateStatus(int status) {
        // Like onDiagnoseUpdate, this posts itself to the main thread when called from elsewhere.
        // The counter is refreshed on every call, even when the status is unchanged.
        if(!UiUtils.isMainThread()) {
            runOnUiThread(() -> updateStatus(status));
            return;
        }
        updateCheckCountProgress();
        if(this.mStatus == status) {
            return;
        }
        View checkView = findViewById(ResourceUtil.getId(this, "tgs_aics_activity_diagnose_root_layout"));
        // If the root layout is missing, it returns before mStatus is set, so a later call with
        // the same status tries the full redraw again.
        if (checkView == null) {
            return;
        }
        D.D("Update diagnose status." + status);
        mStatus = status;

        // The stable-network hint is shown only while the status is STATUS_RUNNING.
        UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_pleaseCheckWithStableNetwork")), (status == DiagnoseManager.STATUS_RUNNING ? View.VISIBLE : View.GONE));
        switch (status) {
            // While running, the logo circles, the progress block is visible, the result button is
            // hidden, and the main button becomes "cancel", which goes through cancelCheckBefore.
            case DiagnoseManager.STATUS_RUNNING:
                // Update logo area.
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoSubTitle")), "");
                UiUtils.setViewImage(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")), ResourceUtil.getDrawable(this, "tgs_aics_diagnose_logo"));
                loadCheckAnimation((ImageView) findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoTitle")), View.GONE);
                // Update control area.
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkingProgressLL")), View.VISIBLE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkNetwork")), ResourceUtil.getString(this, "tgs_aics_diagnose_checkNetwork"));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), View.GONE);
                UiUtils.setOnClickListener(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), view -> cancelCheckBefore());
                UiUtils.setViewTextColor(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), Color.BLACK);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), ResourceUtil.getString(this, "tgs_aics_diagnose_cancelCheck"));
                UiUtils.setViewBackground(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")),  ResourceUtil.getDrawable(this, "tgs_aics_diagnose_selector_button_frame"));
                break;
            // After success, the bottom button rechecks and the main button uploads feedback; the
            // logo switches to the success icon and stops moving.
            case DiagnoseManager.STATUS_SUCCEED:
                // Update logo area.
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoSubTitle")), "");
                UiUtils.setViewImage(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")), ResourceUtil.getDrawable(this, "tgs_aics_diagnose_icon_succeed"));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoTitle")), View.VISIBLE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoTitle")), ResourceUtil.getString(this, "tgs_aics_diagnose_check_finish"));
                // Update control area.
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkingProgressLL")), View.GONE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkNetwork")), "");
                UiUtils.setOnClickListener(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), v -> {
                    // Recheck collapses every item and pushes each change to the adapter, clears
                    // the manager's diagnoses, then starts a new check, which refills the adapter
                    // from the manager.
                    for (IDiagnose diagnose : DiagnoseManager.getInstance().getAllDiagnoses()) {
                        diagnose.setOpenChildren(false);
                        mDiagnoseListAdapter.updateItem(diagnose);
                    }
                    DiagnoseManager.getInstance().removeDiagnose(null);
                    startCheck();
                });
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), ResourceUtil.getString(this, "tgs_aics_diagnose_recheck"));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), View.VISIBLE);
                UiUtils.setOnClickListener(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), v -> feedbackToDeveloper());
                UiUtils.setViewTextColor(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), Color.WHITE);
                UiUtils.setViewBackground(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), ResourceUtil.getDrawable(this, "tgs_aics_diagnose_selector_button"));
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), ResourceUtil.getString(this, "tgs_aics_diagnose_feedbackToDeveloper"));
                cancelCheckAnimation((ImageView) findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")));
                break;
            // After failure, the roles of the two buttons are the reverse of the success case: the
            // bottom button sends feedback and the main button rechecks.
            case DiagnoseManager.STATUS_FAILED:
                // Update logo area.
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoSubTitle")), ResourceUtil.getString(this, "tgs_aics_diagnose_check_fail_retry"));
                UiUtils.setViewImage(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")), ResourceUtil.getDrawable(this, "tgs_aics_diagnose_icon_failed"));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoTitle")), View.VISIBLE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoTitle")), ResourceUtil.getString(this, "tgs_aics_diagnose_check_failed"));
                // Update control area.
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkingProgressLL")), View.GONE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkNetwork")), "");
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), View.VISIBLE);
                UiUtils.setOnClickListener(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), v -> feedbackToDeveloper());
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), ResourceUtil.getString(this, "tgs_aics_diagnose_feedbackToDeveloper"));
                // Same recheck sequence as the bottom button in the STATUS_SUCCEED case, moved to the main
                // button here.
                UiUtils.setOnClickListener(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), view -> {
                    for (IDiagnose diagnose : DiagnoseManager.getInstance().getAllDiagnoses()) {
                        diagnose.setOpenChildren(false);
                        mDiagnoseListAdapter.updateItem(diagnose);
                    }
                    DiagnoseManager.getInstance().removeDiagnose(null);
                    startCheck();
                });
                UiUtils.setViewTextColor(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), Color.WHITE);
                UiUtils.setViewBackground(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")),  ResourceUtil.getDrawable(this, "tgs_aics_diagnose_selector_button"));
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), ResourceUtil.getString(this, "tgs_aics_diagnose_recheck"));
                cancelCheckAnimation((ImageView) findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")));
                break;
            // Any other status, including the initial one set in initView, shows the plain logo
            // and hides the progress block and the result button, and the main button loses its
            // text and background.
            default:
                // Update logo area.
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoSubTitle")), "");
                UiUtils.setViewImage(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")), ResourceUtil.getDrawable(this, "tgs_aics_diagnose_logo"));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logoTitle")), View.GONE);
                // Update control area.
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkingProgressLL")), View.GONE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkNetwork")), ResourceUtil.getString(this, "tgs_aics_diagnose_checkNetwork"));
                UiUtils.setViewVisibility(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkResultBottomBt")), View.GONE);
                UiUtils.setViewText(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), "");
                UiUtils.setViewBackground(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), null);
                UiUtils.setViewTextColor(findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_checkButton")), ResourceUtil.getColor(this, "tgs_aics_diagnose_textMain"));
                cancelCheckAnimation((ImageView) findViewById(ResourceUtil.getId(this, "tgs_aics_diagnose_logo")));
                break;
        }
    }
    @Override
    protected void onDestroy() {
        D.D("Diagnose activity onDestroy." + hashCode());
        // The listener is removed before the check is cancelled, and every destroy, including one
        // caused by a configuration change, clears the manager's diagnoses.
        DiagnoseManager.getInstance().removeListener(this);
        cancelCheck(false);
        if (serviceConnection != null) {
            // Unbinding releases only this activity's binding; the started service keeps running
            // unless onBackPressed stopped it.
            unbindService(serviceConnection);
        }
        super.onDestroy();
    }
}
