package com.renrovan.aics.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.FileUploadBean;
import com.renrovan.aics.bean.questionnaire.FillBlankQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.RegularScaleBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.ui.activity.PhotoPreviewActivity;
import com.renrovan.aics.ui.activity.VideoPlayerActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.FileProviderUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {
    private final Context context;
    private List<QuestionnaireCommonBean> questions;

    private final int QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE;
    private final ActivityResultLauncher<String> getMultipleContents;
    private final String questionnaireId;

    private FileUploadBean currentFileUploadBean;
    private int currentFileUploadPosition;

    // Replaces each [qN] reference with the answer given to question N on the current page
    private String titleQuoteHandler(String title) {
        try {
            // Only plain digits are recognised, and the number is compared against topicNumber,
            // not against the list index.
            Pattern pattern = Pattern.compile("\\[q(\\d+)]");
            Matcher matcher = pattern.matcher(title);
            while (matcher.find()) {
                String group = matcher.group();
                // A match such as "[q12]" has its first two and last characters cut off, leaving
                // "12" to parse.
                int qNumber = Integer.parseInt(group.substring(2, group.length() - 1));
                QuestionnaireCommonBean refQuestion = null;
                for (QuestionnaireCommonBean question : getAllQuestionsFromCurrentPage()) {
                    if (qNumber == question.topicNumber) {
                        refQuestion = question;
                        break;
                    }
                }
                if (null != refQuestion) {
                    // A referenced question with no answer keeps its "[qN]" text in the title
                    // unchanged.
                    if (null != refQuestion.currentValue) {
                        StringBuilder sb = new StringBuilder();
                        if (refQuestion instanceof RadioQuestionBean) {
                            RadioQuestionBean bean = (RadioQuestionBean) refQuestion;
                            for (RadioQuestionBean.Options option : bean.options) {
                                if (option.id.equals(bean.currentValue)) {
                                    sb.append(titleQuoteHtmlHandler(option.label));
                                    break;
                                }
                            }
                        } else if (refQuestion instanceof CheckboxQuestionBean) {
                            CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) refQuestion;
                            List<String> selectedIds = (List<String>) checkboxQuestionBean.currentValue;
                            if (null != selectedIds && selectedIds.size() > 0) {
                                // Labels are added in option order, not selection order, and with
                                // no separator between them.
                                for (CheckboxQuestionBean.CheckBoxOptions option : checkboxQuestionBean.options) {
                                    if (selectedIds.contains(option.id)) {
                                        sb.append(titleQuoteHtmlHandler(option.label));
                                    }
                                }
                            }
                        } else if (refQuestion instanceof FillBlankQuestionBean) {
                            FillBlankQuestionBean fillBlankQuestionBean = (FillBlankQuestionBean) refQuestion;
                            // currentValue is non-null at this point, so the text of the stored
                            // answer is used as it is.
                            sb.append(titleQuoteHtmlHandler(String.valueOf(fillBlankQuestionBean.currentValue)));
                        } else if (refQuestion instanceof RegularScaleBean) {
                            RegularScaleBean regularScaleBean = (RegularScaleBean) refQuestion;
                            for (RegularScaleBean.RegularScaleOption option : regularScaleBean.options) {
                                if (option.id.equals(regularScaleBean.currentValue)) {
                                    sb.append(titleQuoteHtmlHandler(option.label));
                                    break;
                                }
                            }
                        } else if (refQuestion instanceof SortQuestionBean) {
                            SortQuestionBean regularScaleBean = (SortQuestionBean) refQuestion;
                            List<String> selectedIds = (List<String>) regularScaleBean.currentValue;
                            if (null != selectedIds && selectedIds.size() > 0) {
                                for (SortQuestionBean.SortOptions option : regularScaleBean.options) {
                                    if (selectedIds.contains(option.id)) {
                                        sb.append(titleQuoteHtmlHandler(option.label));
                                    }
                                }
                            }
                        }
                        // This swaps every occurrence of the same reference at once. The matcher
                        // keeps scanning the original string, so a later repeat of that reference
                        // finds nothing left to replace. quoteReplacement keeps any "$" or "\" in
                        // a label literal.
                        title = title.replaceAll("\\[q" + qNumber + "]", Matcher.quoteReplacement(sb.toString()));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return title;
    }

    private String titleQuoteHtmlHandler(String label) {
        // <br/> is removed and paragraph tags are turned into spans, so the quoted answer stays
        // inline inside the title.
        String content = label.replaceAll("<br/>", "");
        if (content.contains("<p") && content.contains("</p>")) {
            content = content.replaceAll("<p", "<span").replaceAll("</p>", "</span>");
        }
        return content;
    }

    private void fileUploadOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean data, int position) {
        FileUploadBean fileUploadBean = (FileUploadBean) data;
        holder.optionsRootLayout.removeAllViews();
        View rootView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_file_grid_layout"), null);
        if (fileUploadTypeInitView(rootView, fileUploadBean, position)) {
            holder.optionsRootLayout.addView(rootView);
        }
    }

    private boolean fileUploadTypeInitView(View rootView, FileUploadBean fileUploadBean, int position) {
        if (null == fileUploadBean) {
            return false;
        }
        // Tiles per row are 4 in portrait and 7 in either landscape orientation.
        int column = 4;
        if (ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape) {
            column = 7;
        }
        GridLayout gridLayout = rootView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_upload_gird_view"));
        gridLayout.removeAllViews();
        gridLayout.setColumnCount(column);
        ArrayList<FileUploadBean.FileInfo> selectedFileList = fileUploadBean.selectedFileList;
        int size = selectedFileList.size();
        int margin = Utils.dp(context, 56);
        if (ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape) {
            margin = Utils.dp(context, 106);
        }
        // Cells are square. For example, a 1080 px screen with 56 dp = 168 px of margin at 3x
        // density gives (1080 - 168) / 4 = 228 px per cell.
        int itemWith = (Utils.getScreenWidth(context) - margin) / column;
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(itemWith, itemWith);
        layoutParam.setMargins(Utils.dp(context, 2), Utils.dp(context, 2), Utils.dp(context, 2), Utils.dp(context, 2));
        // Once the selection reaches maxFileCount, only the chosen files are shown. Below that
        // limit, one extra tile is added for picking more files.
        if (size >= fileUploadBean.maxFileCount) {
            for (int i = 0; i < size; i++) {
                @SuppressLint("InflateParams") RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "tgs_aics_a_layout_file_select"), null);
                rl.setLayoutParams(layoutParam);
                setPicItemClick(rl, i, selectedFileList, position, fileUploadBean);
                gridLayout.addView(rl);
            }
        } else {
            for (int i = 0; i <= size; i++) {
                // The extra last tile gets index -1, and setPicItemClick renders that as the add
                // tile.
                int index = (i == size ? -1 : i);
                RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "tgs_aics_a_layout_file_select"), null);
                rl.setLayoutParams(layoutParam);
                setPicItemClick(rl, index, selectedFileList, position, fileUploadBean);
                gridLayout.addView(rl);
            }
        }
        return true;
    }

    public FileUploadBean getCurrentFileUploadBean() {
        return currentFileUploadBean;
    }

    public int getCurrentFileUploadPosition() {
        return currentFileUploadPosition;
    }

    public void filePick(FileUploadBean data, int position) {
        if (context instanceof Activity) {
            // The target question is stored first because the picker result comes back later,
            // through handleFileSelected, with no reference to the question.
            currentFileUploadBean = data;
            currentFileUploadPosition = position;
            // On API 32 and below, storage read permission is needed before picking. Newer
            // versions launch the content picker directly.
            if (Build.VERSION.SDK_INT <= 32 && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE);
            } else {
                getMultipleContents.launch("*/*");
            }
        }
    }

    @SuppressLint("WrongConstant")
    private void setPicItemClick(View itemView, int index, ArrayList<FileUploadBean.FileInfo> selectedFileList, int position, FileUploadBean data) {
        LinearLayout selectLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_select_layout"));
        // Every tile opens the picker when tapped, but the select area is hidden on tiles that
        // already hold a file.
        selectLayout.setOnClickListener(v -> filePick(data, position));

        TextView mFileSelectMaxSize = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_select_max_size"));
        mFileSelectMaxSize.setText(String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_max_size"), data.maxFileSize));

        LinearLayout documentPreviewLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_document_preview_layout"));
        TextView documentPreviewDesc = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_document_preview_desc"));

        FrameLayout previewLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_preview_layout"));
        ImageView filePreview = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_preview"));
        ImageView videoPlayIcon = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_video_play_icon"));
        ImageView removeFile = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_remove_file"));

        if (index >= 0) {
            FileUploadBean.FileInfo fileInfo = selectedFileList.get(index);
            previewLayout.setOnClickListener(v -> {
                // Only videos and images open a preview. Other documents do nothing on tap.
                if (Utils.isSpecifiedType(fileInfo.filePath, data.allowedFileTypeMap.get("video"))) {
                    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_url", fileInfo.filePath));
                } else if (Utils.isSpecifiedType(fileInfo.filePath, data.allowedFileTypeMap.get("image"))) {
                    context.startActivity(new Intent(context, PhotoPreviewActivity.class).putExtra("image_url", fileInfo.filePath));
                }
            });
            removeFile.setOnClickListener(v -> {
                // index was captured at bind time. After removal, currentValue is rebuilt as
                // comma-joined paths, and notifyDataChanged rebinds so the remaining tiles get
                // fresh indices.
                selectedFileList.remove(index);
                ArrayList<String> paths = new ArrayList<>();
                for (FileUploadBean.FileInfo selectedFile : selectedFileList) {
                    paths.add(selectedFile.filePath);
                }
                data.currentValue = String.join(",", paths);
                notifyDataChanged(position);
            });


            selectLayout.setVisibility(View.GONE);
            removeFile.setVisibility(View.VISIBLE);

            boolean isVideo = Utils.isSpecifiedType(fileInfo.filePath, data.allowedFileTypeMap.get("video"));
            videoPlayIcon.setVisibility(isVideo ? View.VISIBLE : View.GONE);

            if (Utils.isSpecifiedType(fileInfo.filePath, data.allowedFileTypeMap.get("image")) || isVideo) {
                previewLayout.setVisibility(View.VISIBLE);
                documentPreviewLayout.setVisibility(View.GONE);
                Glide.with(context).load(fileInfo.filePath).into(filePreview);
            } else {
                previewLayout.setVisibility(View.GONE);
                documentPreviewLayout.setVisibility(View.VISIBLE);
                documentPreviewDesc.setText(fileInfo.fileName);
            }
        } else {
            selectLayout.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.GONE);
            removeFile.setVisibility(View.GONE);
            documentPreviewLayout.setVisibility(View.GONE);
        }
    }

    public void handleFileSelected(List<Uri> uris) {
        // Nothing happens without picked URIs or without a pending target question.
        if (uris == null || uris.isEmpty() || null == currentFileUploadBean) return;
        if (null == currentFileUploadBean.selectedFileList) {
            currentFileUploadBean.selectedFileList = new ArrayList<>();
        }
        // New files are collected separately so that a rejected file leaves the existing selection
        // untouched.
        ArrayList<FileUploadBean.FileInfo> selectedFileList = new ArrayList<>();
        for (Uri uri : uris) {
            String filepath = FileProviderUtils.getFileAbsolutePath(context, uri, Utils.getFileNameFromUri(context, uri), questionnaireId);
            // URIs that cannot be resolved to an existing local file are skipped without notice.
            if (TextUtils.isEmpty(filepath)) continue;
            File file = new File(filepath);
            if (!file.exists()) continue;
            FileUploadBean.FileInfo fileInfo = new FileUploadBean.FileInfo();
            fileInfo.filePath = filepath;
            fileInfo.fileName = file.getName();
            fileInfo.fileSize = Utils.getFileSizeInBytes(context, file);
            // otherLimit is given the total count of URIs picked, not the count accepted so far.
            if (currentFileUploadBean.otherLimit(context, uris.size(), fileInfo)) {
                selectedFileList.add(fileInfo);
            } else {
                // a file over the limit discards the whole selection
                notifyDataChanged(currentFileUploadPosition);
                return;
            }
        }
        currentFileUploadBean.selectedFileList.addAll(selectedFileList);
        ArrayList<String> paths = new ArrayList<>();
        for (FileUploadBean.FileInfo selectedFile : currentFileUploadBean.selectedFileList) {
            paths.add(selectedFile.filePath);
        }
        // currentValue always mirrors the full list, existing files plus the new ones, as
        // comma-joined paths.
        currentFileUploadBean.currentValue = String.join(",", paths);
        notifyDataChanged(currentFileUploadPosition);
    }

    private void sortOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean data, int position) {
        SortQuestionBean sortQuestion = (SortQuestionBean) data;
        if (null != sortQuestion.optionQuote && sortQuestion.optionQuote.isEnabled) {
            // When option quoting is on, the options are rebuilt from the referenced answers on
            // every bind, which replaces any earlier order.
            sortQuestion.options = getSortQuoteOptions(sortQuestion.optionQuote);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        if (null != sortQuestion.options && sortQuestion.options.size() > 0) {
            holder.optionsRootLayout.removeAllViews();
            addSortOptionLayout(holder, sortQuestion, position);
        } else {
            holder.optionsRootLayout.removeAllViews();
        }
    }

    private void addSortOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, SortQuestionBean sortQuestion, int position) {
        if (null == sortQuestion) {
            return;
        }
        View rootView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_sort_layout"), null);
        if (sortTypeInitView(rootView, sortQuestion, position)) {
            holder.optionsRootLayout.addView(rootView);
        }
    }

    private boolean sortTypeInitView(View rootView, SortQuestionBean sortQuestion, int position) {
        List<SortQuestionBean.SortOptions> options = sortQuestion.options;
        if (null == rootView || null == options || options.size() <= 0) {
            return false;
        }
        SwipeRecyclerView layout = rootView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_sort_recycler_view"));
        layout.setLayoutManager(new LinearLayoutManager(context));
        SortQuestionnaireRecyclerAdapter mAdapter = new SortQuestionnaireRecyclerAdapter(context, sortQuestion, layout, position);
        mAdapter.setRecyclerViewRefreshListener(QuestionnaireRecyclerAdapter.this::notifyDataChanged);
        layout.setAdapter(mAdapter);

        layout.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                List<String> currentValues = new ArrayList<>();
                if (sortQuestion.currentValue instanceof List<?>) {
                    for (Object item : (List<?>) sortQuestion.currentValue) {
                        if (item instanceof String) {
                            currentValues.add((String) item);
                        }
                    }
                }
                // 排除不选和结束排序的选项
                if (currentValues.contains(options.get(fromPosition).id) && currentValues.contains(options.get(toPosition).id)) {
                    Collections.swap(options, fromPosition, toPosition);
                    sortQuestion.options = options;
                    mAdapter.notifyItemMoved(fromPosition, toPosition);

                    Collections.swap(currentValues, fromPosition, toPosition);
                    sortQuestion.currentValue = currentValues;
                    mAdapter.refreshCurrentValue(currentValues);
                    // The two moved rows get their rank badges set directly, as position + 1,
                    // instead of waiting for a full rebind.
                    if (srcHolder instanceof SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder && targetHolder instanceof SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder) {
                        ((SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder) srcHolder).refreshCheckboxNumber(toPosition + 1);
                        ((SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder) targetHolder).refreshCheckboxNumber(fromPosition + 1);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });
        layout.setOnItemStateChangedListener((viewHolder, actionState) -> {
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    break;
                case ItemTouchHelper.ACTION_STATE_SWIPE:
                    break;
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    // The whole page refreshes only when the drag ends, so questions that depend
                    // on the ranking update once rather than on every step of the drag.
                    notifyDataChanged(position);
                    break;
            }
        });
        return true;
    }

    private void notifyDataChanged(int position) {
        // Page-end buttons and the derived state of each bean are updated before the rows are
        // rebound, so the rebinding sees current values.
        nextAllPageEndButtonHandle();
        refreshData();
        clearAllEditTextFocus();
        // Rows are rebound starting at the changed question, because questions after it may quote
        // its answer.
        notifyItemRangeChanged(position, questions.size() - position - 1);
    }

    private void refreshData() {
        // Each bean recomputes its state against the whole current page, which lets it see answers
        // to any question it references.
        List<QuestionnaireCommonBean> allQuestionsFromCurrentPage = getAllQuestionsFromCurrentPage();
        for (QuestionnaireCommonBean bean : allQuestionsFromCurrentPage) {
            bean.refreshData(allQuestionsFromCurrentPage);
        }
    }
}
