/*
 * Loads a questionnaire by id and hands it to a QuestionnaireRecyclerAdapter, which pages through
 * the questions and reports scroll requests, page turns and submits back here. When the server
 * says it cannot be committed, the reason is shown and the screen closes. Otherwise a draft stored
 * under the questionnaire id in private SharedPreferences is given to the adapter to refill the
 * answers. onPause saves the answers as that draft unless they were submitted or nothing is
 * answered on page 0. A successful submit removes the draft and closes, and file picks go through
 * the GetMultipleContents launcher or, once the storage permission is granted, through
 * adapter.filePick.
 */
package com.renrovan.aics.ui.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.adapter.QuestionnaireRecyclerAdapter;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.utils.Utils;

/**
 * A questionnaire, page by page, through QuestionnaireRecyclerAdapter. Extras: questionnaire_id,
 * and as the service hands them out distribute_id, server_id, player_id, region_id. Answers of a
 * questionnaire left unfinished are kept as a draft on the device and filled in again, on the last
 * answered page, the next time it opens; a submit clears the draft.
 */
public class QuestionnaireActivity extends BaseActivity {
    /**
     * The request code is given to the adapter and matched again in onRequestPermissionsResult.
     */
    private static final int QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE = 3001;
    /**
     * Name of the preference file; each key is a questionnaire id and each value the answers JSON
     * the adapter produced.
     */
    private static final String DRAFTS = "tgs_aics_questionnaire_drafts";

    public RecyclerView questionnaireRecyclerView;
    private QuestionnaireRecyclerAdapter adapter;
    private QuestionnaireBean questionnaireBean;
    private String questionnaireId;
    /**
     * Set on a successful submit, so the onPause that follows finish does not write the draft
     * back.
     */
    private boolean submitted;

    /**
     * Registered as a field initializer because activity-result launchers have to be registered
     * before the activity starts; picked uris go straight to the adapter.
     */
    private final ActivityResultLauncher<String> getMultipleContents = registerForActivityResult(
            new ActivityResultContracts.GetMultipleContents(), uris -> adapter.handleFileSelected(uris));

    @Override
    protected String getViewName() {
        return "tgs_aics_activity_questionnaire";
    }

    @Override
    protected void initView() {
        questionnaireId = getIntent().getStringExtra("questionnaire_id");
        questionnaireRecyclerView = findViewById("tgs_aics_questionnaire_recycler_view");
        questionnaireRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Anything that is not a successful QuestionnaireBean counts as failure, and its message
        // is still passed on for the toast.
        HttpApi.getInstance().getQuestionnaireData(this, questionnaireId, extra("distribute_id"),
                bean -> runOnUiThread(() -> show(bean instanceof QuestionnaireBean && bean.isSuccess() ? (QuestionnaireBean) bean : null, bean.getMsg())));
    }

    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        // Missing extras become "", so the HTTP calls never receive null for these fields.
        return value == null ? "" : value;
    }

    private void show(QuestionnaireBean bean, String msg) {
        hideLoading();
        if (bean == null) {
            Utils.showToast(this, msg);
            showLoadErrorLayout(true);
            return;
        }
        // When canCommit is false, the server's reason is shown and the screen closes without
        // building any pages.
        if (!bean.canCommit) {
            Utils.showToast(this, bean.reason);
            finish();
            return;
        }
        questionnaireBean = bean;
        setTitle(bean.title);
        TextView txtMaxFillSecond = findViewById("tgs_aics_questionnaire_max_fill_second");
        adapter = new QuestionnaireRecyclerAdapter(this, bean, txtMaxFillSecond, QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE,
                getMultipleContents, questionnaireId);
        adapter.setButtonClickListener(new QuestionnaireRecyclerAdapter.IQuestionnaireRecyclerButtonClickListener() {
            @Override
            public void onSmoothToPosition(int index) {
                questionnaireRecyclerView.smoothScrollToPosition(index);
            }

            @Override
            public void onNextPageClick() {
                // A new page starts at its top.
                questionnaireRecyclerView.scrollToPosition(0);
            }

            @Override
            public void onSubmitClick(String jsonData) {
                submit(jsonData);
            }
        });
        questionnaireRecyclerView.setAdapter(adapter);
        // The questions are set before the draft is applied, because the draft is filled into
        // them.
        adapter.setData(bean.questions, bean.displayQuestionNumber, bean.displayQuestionTag);
        String draft = drafts().getString(questionnaireId, null);
        if (draft != null) {
            adapter.fillingDataAndJump2LastAnsweredPage(draft);
        }
    }

    private void submit(String answers) {
        showLoading();
        HttpApi.getInstance().submitQuestionnaireData(this, extra("distribute_id"), questionnaireId, questionnaireBean.version,
                questionnaireBean.languageCode, extra("server_id"), extra("player_id"), extra("region_id"), answers,
                bean -> runOnUiThread(() -> {
                    hideLoading();
                    if (bean.isSuccess()) {
                        submitted = true;
                        // The draft is only removed on success; a failed submit keeps it for the
                        // next open.
                        drafts().edit().remove(questionnaireId).apply();
                        Utils.showToast(this, getString("tgs_aics_questionnaire_submit_success"));
                        finish();
                    } else {
                        Utils.showToast(this, bean.getMsg());
                    }
                }));
    }

    private SharedPreferences drafts() {
        return getSharedPreferences(DRAFTS, MODE_PRIVATE);
    }

    /** Keeps the answers given so far, unless the page is untouched or the answers went out. */
    private void saveDraft() {
        // The adapter is null until the questionnaire has loaded, so pausing during loading saves
        // nothing.
        if (adapter == null || submitted) {
            return;
        }
        adapter.clearAllEditTextFocus();
        // An untouched first page returns early and leaves any stored draft as it was.
        if (adapter.isCurrentPageAllNullCurrentValue() && adapter.getCurrentPageNo() == 0) {
            return;
        }
        // The draft is written only when publicSaveCurrentPageData returns true.
        if (adapter.publicSaveCurrentPageData()) {
            drafts().edit().putString(questionnaireId, adapter.getAnsweredQuestionJsonData()).apply();
        }
    }

    @Override
    public void reloadData(android.view.View view) {
        showLoading();
        // Reloading reruns initView in full, which fetches again and builds a new adapter on
        // success.
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveDraft();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // The adapter's countdown timer is released before the activity is torn down.
            adapter.releaseCountDownTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pick is only retried when the first permission was granted; a denial does nothing
        // here.
        if (requestCode == QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            adapter.filePick(adapter.getCurrentFileUploadBean(), adapter.getCurrentFileUploadPosition());
        }
    }
}
