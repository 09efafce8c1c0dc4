package com.renrovan.aics.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.UploadResultBean;
import com.renrovan.aics.bean.questionnaire.FileUploadBean;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.PaginationQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RegularScaleBean;
import com.renrovan.aics.http.HttpPostMultipart;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.FileProviderUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class QuestionnaireRecyclerAdapter
        extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    private CountDownTimer minCountDownTimer;
    private CountDownTimer maxCountDownTimer;

    private JSONObject finalSubmitJsonData;
    private List<QuestionnaireCommonBean> questions;
    private final List<EditText> editTextList = new ArrayList<>();
    private final Context context;
    private long startTimestamp;
    private final TextView txtMaxFillSecond;

    private void matrixRadioOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item, int position) {
        // 使用配额过滤选项
        MatrixRadioQuestionBean bean = (MatrixRadioQuestionBean) item;
        // When a row quota is enabled, the rows are replaced by the quota-filtered list before the
        // layout is built. Both rows and showRows point to the same list.
        if (bean.rowsQuote == null || !bean.rowsQuote.isEnabled) {
            holder.txtQuoteTip.setVisibility(View.GONE);
        } else {
            List<MatrixRadioQuestionBean.Row> list = getMatrixRadioQuoteOptions(bean.rowsQuote, bean);
            bean.rows = list;
            bean.showRows = list;
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        }
        addMatrixRadioOptionLayout(holder, bean, position);
    }

    private void matrixCheckboxOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item, int position) {
        MatrixRadioQuestionBean bean = (MatrixRadioQuestionBean) item;
        // 使用配额过滤选项
        if (bean.rowsQuote == null || !bean.rowsQuote.isEnabled) {
            holder.txtQuoteTip.setVisibility(View.GONE);
        } else {
            List<MatrixRadioQuestionBean.Row> list = getMatrixRadioQuoteOptions(bean.rowsQuote, bean);
            bean.rows = list;
            bean.showRows = list;
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        }
        addMatrixCheckBoxOptionLayout(holder, bean, position);
    }

    /**
     * Re-enables the button once the minimum time has passed and labels it submit on the last page
     * or next page otherwise. The minimum timer is dropped so a new page can start a fresh one.
     */
    private void resetButtonNormalState(QuestionnaireRecyclerAdapterViewHolder holder, boolean isEnd) {
        holder.button.setEnabled(true);
        holder.button.setBackground(ResourceUtil.getDrawable(context, "tgs_aics_diagnose_selector_button"));
        String txt = ResourceUtil.getString(context, isEnd ? "tgs_aics_sumbit" : "tgs_aics_next_page");
        holder.button.setText(txt);
        if (minCountDownTimer != null) {
            minCountDownTimer.cancel();
            minCountDownTimer = null;
        }
    }

    public void releaseCountDownTimer() {
        if (minCountDownTimer != null) {
            minCountDownTimer.cancel();
            minCountDownTimer = null;
        }
        if (maxCountDownTimer != null) {
            maxCountDownTimer.cancel();
            maxCountDownTimer = null;
        }
    }

    private int minCountDownTime;
    private int maxCountDownTime;

    private void paginatorOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item) {
        PaginationQuestionBean paginationQuestionBean = (PaginationQuestionBean) item;
        // The flag is kept on the bean, so rebinding the same pagination item, for example after
        // notifyDataSetChanged(), does not restart its timers or replace the click listener.
        if (paginationQuestionBean.isRenderedUI) {
            return;
        }
        paginationQuestionBean.isRenderedUI = true;
        // 有最小填写时间
        if (paginationQuestionBean.minFillTSecond > 0) {
            minCountDownTime = paginationQuestionBean.minFillTSecond;
            holder.button.setEnabled(false);
            holder.button.setBackground(ResourceUtil.getDrawable(context, "tgs_aics_diagnose_button_disable"));
            // A timer is only created when none exists. next() and releaseCountDownTimer() null
            // both timers so the next page can create its own.
            if (minCountDownTimer == null) {
                // The seconds are widened to long before multiplying, so large second values
                // cannot overflow int milliseconds.
                minCountDownTimer = new CountDownTimer(minCountDownTime * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // One is added to the whole seconds left so the label counts down from the
                        // full value instead of showing 0 during the last second. For example,
                        // 2500 ms left shows 3.
                        String txt = String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_some_seconds_go_on"), 1 + millisUntilFinished / 1000);
                        holder.button.setText(txt);
                    }

                    @Override
                    public void onFinish() {
                        resetButtonNormalState(holder, paginationQuestionBean.isEnd);
                    }
                }.start();
            }
        }
        // 没有最小填写时间
        else {
            resetButtonNormalState(holder, paginationQuestionBean.isEnd);
        }
        // 最大填写时间
        if (paginationQuestionBean.maxFillTSecond > 0) {
            txtMaxFillSecond.setVisibility(View.VISIBLE);
            maxCountDownTime = paginationQuestionBean.maxFillTSecond;
            if (maxCountDownTimer == null) {
                maxCountDownTimer = new CountDownTimer(maxCountDownTime * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String txt = String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_current_page_remaining_answer_time"), 1 + millisUntilFinished / 1000);
                        txtMaxFillSecond.setText(txt);
                    }

                    @Override
                    public void onFinish() {
                        // The timer is cleared before submitting so that next() and a later bind
                        // see no running maximum timer.
                        if (maxCountDownTimer != null) {
                            maxCountDownTimer.cancel();
                            maxCountDownTimer = null;
                        }
                        txtMaxFillSecond.setVisibility(View.GONE);
                        // 判断有没有上传文件
                        List<FileUploadBean> fileUploadBeanList = new ArrayList<>();
                        for (QuestionnaireCommonBean _bean : questions) {
                            if (_bean instanceof FileUploadBean) {
                                fileUploadBeanList.add((FileUploadBean) _bean);
                            }
                        }
                        if (fileUploadBeanList.size() > 0) {
                            // When the maximum time runs out, the page is submitted without
                            // canLoadNextPageOrSubmit() and without checking the result of
                            // saveCurrentPageData(). The page ends even if required answers are
                            // missing.
                            fileUpload(0, fileUploadBeanList.get(0), fileUploadBeanList.get(0).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), new IFileUploadCompleteListener() {
                                @Override
                                public void onFileUploadComplete(int index) {
                                    // The listener receives the next question index. Once that
                                    // index passes the last upload question, every file has been
                                    // uploaded and the page can be saved. Otherwise the same
                                    // listener is reused to upload the next question's files.
                                    if (index >= fileUploadBeanList.size()) {
                                        // 文件上传完了
                                        FileProviderUtils.deleteUploadDirectory(context);
                                        saveCurrentPageData();
                                        submitDataOrNextPage(paginationQuestionBean);
                                    } else {
                                        fileUpload(index, fileUploadBeanList.get(index), fileUploadBeanList.get(index).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), this);
                                    }
                                }
                            });
                        } else {
                            saveCurrentPageData();
                            submitDataOrNextPage(paginationQuestionBean);
                        }
                    }
                }.start();
            }
        }
        // 没有最大填写时间
        else {
            txtMaxFillSecond.setVisibility(View.GONE);
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Focus is cleared first so that EditText contents are committed to their
                    // beans before validation reads them.
                    clearAllEditTextFocus();
                    if (canLoadNextPageOrSubmit()) {
                        // 判断有没有上传文件
                        List<FileUploadBean> fileUploadBeanList = new ArrayList<>();
                        for (QuestionnaireCommonBean _bean : questions) {
                            if (_bean instanceof FileUploadBean) {
                                fileUploadBeanList.add((FileUploadBean) _bean);
                            }
                        }
                        if (fileUploadBeanList.size() > 0) {
                            fileUpload(0, fileUploadBeanList.get(0), fileUploadBeanList.get(0).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), new IFileUploadCompleteListener() {
                                @Override
                                public void onFileUploadComplete(int index) {
                                    if (index >= fileUploadBeanList.size()) {
                                        // 文件上传完了
                                        FileProviderUtils.deleteUploadDirectory(context);
                                        if (saveCurrentPageData()) {
                                            submitDataOrNextPage(paginationQuestionBean);
                                        }
                                    } else {
                                        fileUpload(index, fileUploadBeanList.get(index), fileUploadBeanList.get(index).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), this);
                                    }
                                }
                            });
                        } else {
                            if (saveCurrentPageData()) {
                                submitDataOrNextPage(paginationQuestionBean);
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }

    /**
     * Clears focus from every EditText tracked by this adapter.
     */
    public void clearAllEditTextFocus() {
        if (editTextList.size() > 0) {
            for (EditText item : editTextList) {
                item.clearFocus();
            }
        }
    }

    /**
     * Uploads one question's files one at a time, from the last index down to 0, each step
     * rescheduling itself on the UI thread after the previous upload returns. For example, with 3
     * selected files the first call passes startIndex 2, then 1, then 0, and at -1 the branch
     * below finishes. The progress text shows size - startIndex of size, so it reads 1/3, 2/3,
     * 3/3. bigIndex is the position of this question in the caller's FileUploadBean list and is
     * only passed back, plus one, through the listener.
     */
    private void fileUpload(int bigIndex, FileUploadBean fileUploadBean, int startIndex, LoadingDialog dialog, ArrayList<String> urlList, IFileUploadCompleteListener listener) {
        if (urlList == null) {
            return;
        }
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        if (dialog != null) {
            String tips = String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_doing_tips"), fileUploadBean.selectedFileList.size() - startIndex, fileUploadBean.selectedFileList.size());
            dialog.setLoadingText(tips);
        }
        // A question with no selected files enters with startIndex -1 and goes straight to the
        // completion branch, so its currentValue becomes an empty string and the chain moves on to
        // the next question.
        if (startIndex >= 0) {
            FileUploadBean.FileInfo info = fileUploadBean.selectedFileList.get(startIndex);
            ThreadPoolUtils.getInstance().execute(() -> {
                try {
                    HttpPostMultipart httpPostMultipart = new HttpPostMultipart(null);
                    File file;
                    // 图片、压缩一下
                    if (Utils.isSpecifiedType(info.filePath, fileUploadBean.allowedFileTypeMap.get("image"))) {
                        // 压缩图片
                        file = Utils.getCompressBitmapPath(context, info.filePath);
                    } else {
                        file = new File(info.filePath);
                    }
                    String mimeType = Utils.buildMimeTypeByFilePath(file.getAbsolutePath(), fileUploadBean.allowedFileTypeMap);
                    httpPostMultipart.addFilePartWithContentType("file", file, mimeType);
                    UploadResultBean uploadResultBean = httpPostMultipart.finish();
                    ((Activity) context).runOnUiThread(() -> {
                        if (uploadResultBean.isSuccess()) {
                            // Because files are uploaded from the last index down, urlList holds
                            // the URLs in reverse of selectedFileList order, and currentValue
                            // keeps that order.
                            urlList.add(ConstantUtil.isDomestic ? uploadResultBean.getFileUrlCn() : uploadResultBean.getFileUrl());
                            fileUpload(bigIndex, fileUploadBean, startIndex - 1, dialog, urlList, listener);
                        } else {
                            Utils.showToast(context, ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_fail_tips") + "(" + (startIndex + 1) + ")");
                            if (dialog != null) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                    ((Activity) context).runOnUiThread(() -> {
                        Utils.showToast(context, ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_fail_tips") + "(" + (startIndex + 1) + ")");
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
        } else {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // 判断是否上传成功
            if (urlList.size() > 0) {
                boolean allSuccess = true;
                for (String item : urlList) {
                    // 上传完成 检测是否成功
                    if (!item.startsWith("http")) {
                        allSuccess = false;
                        break;
                    }
                }
                if (!allSuccess) {
                    Utils.showToast(context, ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_fail_tips"));
                    return;
                }
            }
            fileUploadBean.currentValue = String.join(",", urlList);
            if (listener != null) {
                listener.onFileUploadComplete(bigIndex + 1);
            }
        }
    }

    /**
     * On the last page, elapsed time since startTimestamp is added as whole seconds, for example
     * 95400 ms gives 95, and the JSON is passed to the listener. Otherwise it moves to the next
     * page. If isEnd is true but finalSubmitJsonData is null, it also goes to next().
     */
    private void submitDataOrNextPage(PaginationQuestionBean paginationQuestionBean) {
        try {
            if (paginationQuestionBean.isEnd && finalSubmitJsonData != null) {
                long timestamp = System.currentTimeMillis() - startTimestamp;
                long second = timestamp / 1000;
                finalSubmitJsonData.put("time_taken", second);
                if (listener != null) {
                    listener.onSubmitClick(finalSubmitJsonData.toString());
                }
            } else {
                next();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Both timers are stopped before the page index advances, so callbacks from the old page
     * cannot fire against the new page's button or label.
     */
    private void next() {
        if (minCountDownTimer != null) {
            minCountDownTimer.cancel();
            minCountDownTimer = null;
        }
        if (maxCountDownTimer != null) {
            maxCountDownTimer.cancel();
            maxCountDownTimer = null;
        }
        currentIndex++;
        loadNextPage();
        txtMaxFillSecond.setVisibility(View.GONE);
    }

    /**
     * Validates every visible question, skipping those hidden directly or by relation. It
     * refreshes the list so error states show, and scrolls only to the first failing question. It
     * returns false if any visible question cannot be submitted.
     */
    private boolean canLoadNextPageOrSubmit() {
        boolean canLoadNextPage = true;
        boolean plused = false;
        for (int i = 0; i < questions.size(); i++) {
            QuestionnaireCommonBean item = questions.get(i);
            if (item.isHidden || item.isRelationHidden) {

            } else {
                if (!item.isCanSubmit(context)) {
                    canLoadNextPage = false;
                    notifyDataSetChanged();
                    if (!plused) {
                        if (listener != null) {
                            listener.onSmoothToPosition(i);
                        }
                        plused = true;
                    }
                }
            }
        }
        return canLoadNextPage;
    }

    /**
     * Submits the questionnaire from the end item. It uses the same validation and upload chain as
     * the pagination button, but always submits instead of moving to a next page.
     */
    private void endOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item) {
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (canLoadNextPageOrSubmit()) {
                        // 判断有没有上传文件
                        List<FileUploadBean> fileUploadBeanList = new ArrayList<>();
                        for (QuestionnaireCommonBean _bean : questions) {
                            if (_bean instanceof FileUploadBean) {
                                fileUploadBeanList.add((FileUploadBean) _bean);
                            }
                        }
                        if (fileUploadBeanList.size() > 0) {
                            fileUpload(0, fileUploadBeanList.get(0), fileUploadBeanList.get(0).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), new IFileUploadCompleteListener() {
                                @Override
                                public void onFileUploadComplete(int index) {
                                    if (index >= fileUploadBeanList.size()) {
                                        // 文件上传完了
                                        FileProviderUtils.deleteUploadDirectory(context);
                                        if (saveCurrentPageData()) {
                                            long timestamp = System.currentTimeMillis() - startTimestamp;
                                            long second = timestamp / 1000;
                                            // 答题时长
                                            try {
                                                finalSubmitJsonData.put("time_taken", second);
                                            } catch (Exception e) {
                                                ErrorUtils.printExceptionInfo(e);
                                            }
                                            if (listener != null) {
                                                listener.onSubmitClick(finalSubmitJsonData.toString());
                                            }
                                        }
                                    } else {
                                        fileUpload(index, fileUploadBeanList.get(index), fileUploadBeanList.get(index).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), this);
                                    }
                                }
                            });
                        } else {
                            // 保存数据
                            if (saveCurrentPageData()) {
                                long timestamp = System.currentTimeMillis() - startTimestamp;
                                long second = timestamp / 1000;
                                // 答题时长
                                finalSubmitJsonData.put("time_taken", second);
                                // 提交答案信息
                                if (listener != null) {
                                    listener.onSubmitClick(finalSubmitJsonData.toString());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
            }
        });
    }

    private void regularScaleOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item, int position) {
        holder.optionsRootLayout.removeAllViews();
        RegularScaleBean regularScaleBean = (RegularScaleBean) item;
        // When there are no options, the option area is left empty because the views were removed
        // above.
        if (regularScaleBean.options == null || regularScaleBean.options.size() <= 0) {

        } else {
            View root = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_regular_scale_common"), null);
            boolean success = regularScaleTypeInitView(root, regularScaleBean, position);
            if (success) {
                holder.optionsRootLayout.addView(root);
            }
        }
    }

    private boolean regularScaleTypeInitView(View root, RegularScaleBean regularScaleBean, int position) {
        if (root == null) {
            return false;
        }
        TextView txtWorst = root.findViewById(ResourceUtil.getId(context, "tgs_aics_regular_scale_worst_desc"));
        // The first option's label is shown as the worst end of the scale and the last option's
        // label as the best end. This relies on options being non-empty, which the caller checks.
        String worstDesc = regularScaleBean.options.get(0).label;
        txtWorst.setText(worstDesc);
        TextView txtBest = root.findViewById(ResourceUtil.getId(context, "tgs_aics_regular_scale_best_desc"));
        txtBest.setText(regularScaleBean.options.get(regularScaleBean.options.size() - 1).label);
        LinearLayout linearLayoutRoot = root.findViewById(ResourceUtil.getId(context, "tgs_aics_regular_scale_content_layout"));
        // Display types not listed here add no control, but the method still returns true, so the
        // header labels are shown without a scale.
        if (regularScaleBean.scoreDisplayType.equals("number")) {
            linearLayoutRoot.addView(buildRegularScaleNumberRadio(regularScaleBean, position));
        } else if (regularScaleBean.scoreDisplayType.equals("radio")) {
            linearLayoutRoot.addView(buildRegularScaleRadioGroup(regularScaleBean, position));
        } else if (regularScaleBean.scoreDisplayType.equals("nps")) {
            linearLayoutRoot.addView(buildRegularScaleNPS(regularScaleBean, position));
        } else if (regularScaleBean.scoreDisplayType.equals("star") || regularScaleBean.scoreDisplayType.equals("thumb") || regularScaleBean.scoreDisplayType.equals("heart")) {
            linearLayoutRoot.addView(buildRegularScaleOther(regularScaleBean, position));
        }
        return true;
    }

    interface IFileUploadCompleteListener {
        void onFileUploadComplete(int index);
    }

    private int currentIndex;
    private IQuestionnaireRecyclerButtonClickListener listener;

    public interface IQuestionnaireRecyclerButtonClickListener {
        void onNextPageClick();

        void onSmoothToPosition(int position);

        void onSubmitClick(String data);
    }
}
