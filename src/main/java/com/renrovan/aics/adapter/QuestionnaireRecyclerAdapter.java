package com.renrovan.aics.adapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.FileUploadBean;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.RegularScaleBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.utils.ResourceUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    public static final int TITLE = 0;
    public static final int RADIO = 1;
    public static final int CHECKBOX = 2;
    public static final int FILL_BLANK = 3;
    public static final int MATRIX_SCALE = 4;
    public static final int DESCRIPTION = 5;
    public static final int PAGINATOR = 6;
    public static final int END = 7;
    public static final int REGULAR_SCALE = 8;
    public static final int NPS_SCALE = 9;
    public static final int SORT = 10;
    public static final int WEIGHT = 11;
    public static final int MATRIX_RADIO = 12;
    public static final int MATRIX_CHECKBOX = 13;
    public static final int FILE_UPLOAD = 14;
    public static final int HTML_IMAGE_SCREEN_PADDING = 40;
    private final Context context;
    private IQuestionnaireRecyclerButtonClickListener listener;
    private final TextView txtMaxFillSecond;
    private int maxCountDownTime, minCountDownTime;
    private CountDownTimer maxCountDownTimer, minCountDownTimer;
    private int totalPageNumber;
    private List<QuestionnaireCommonBean> questions;
    private Map<Integer, List<QuestionnaireCommonBean>> questionMap;
    private int currentIndex;
    private long startTimestamp;
    private JSONObject finalSubmitJsonData, finalSubmitJsonDataWithPage;
    private final String questionnaireId;
    private FileUploadBean currentFileUploadBean;
    private int currentFileUploadPosition;
    private final int QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE;
    private final ActivityResultLauncher<String> getMultipleContents;
    private int mFocusPosition = -1;
    private final List<EditText> editTextList = new ArrayList<>();
    private final HashMap<String, ArrayList<EditText>> weightEditTextListMap = new HashMap<>();
    private final HashMap<String, ArrayList<SeekBar>> weightSeekBarListMap = new HashMap<>();
    private boolean displayQuestionNumber;
    private boolean displayQuestionTag;

    public interface IQuestionnaireRecyclerButtonClickListener {
        void onSmoothToPosition(int index);

        void onNextPageClick();

        void onSubmitClick(String jsonData);
    }

    public QuestionnaireRecyclerAdapter(Context context, QuestionnaireBean questionnaireBean, TextView txtMaxFillSecond, int requestCode, ActivityResultLauncher<String> getMultipleContents, String questionnaireId) {
        this.context = context;
        if (questionnaireBean != null && questionnaireBean.questions != null) {
            questions = questionnaireBean.questions;
        } else {
            questions = new ArrayList<>();
        }
        if (questionMap == null) {
            questionMap = new HashMap<>();
        }
        this.txtMaxFillSecond = txtMaxFillSecond;
        QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE = requestCode;
        this.getMultipleContents = getMultipleContents;
        this.questionnaireId = questionnaireId;
    }

    public String getAnsweredQuestionJsonData() {
        return finalSubmitJsonDataWithPage.toString();
    }

    public int getCurrentPageNo() {
        return currentIndex;
    }

    // 判断当前页面的题是不是全空状态
    public boolean isCurrentPageAllNullCurrentValue() {
        boolean flag = true;
        // The label lets a hit inside a nested row loop end the scan over all questions at once.
        // The whole questions list is scanned, not just one page.
        outer:
        for (QuestionnaireCommonBean questionnaireCommonBean : questions) {
            if (questionnaireCommonBean instanceof MatrixScaleQuestionBean) {
                // 满意度评分题(matrixScale)，只要有一个值不为空，则不是全空状态
                for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) questionnaireCommonBean).rows) {
                    if (!TextUtils.isEmpty(row.currentValue)) {
                        flag = false;
                        break outer;
                    }
                }
            } else if (questionnaireCommonBean instanceof CheckboxQuestionBean || questionnaireCommonBean instanceof SortQuestionBean) {
                if (questionnaireCommonBean.currentValue instanceof List) {
                    // 多选题(checkbox)&排序题(sort)，只要有一个值不为空，则不是全空状态
                    if (((List)questionnaireCommonBean.currentValue).size() > 0) {
                        flag = false;
                        // A plain break is enough here: it ends the outer question loop directly,
                        // because this branch is not inside a row loop.
                        break;
                    }
                }
            } else if (questionnaireCommonBean instanceof WeightQuestionBean) {
                for (WeightQuestionBean.Row row :((WeightQuestionBean) questionnaireCommonBean).rows) {
                    // A weight of 0 counts as unanswered, so a question whose rows are all 0
                    // leaves the page "all empty".
                    if (row.value > 0) {
                        flag = false;
                        break outer;
                    }
                }
            } else if (questionnaireCommonBean instanceof MatrixRadioQuestionBean) {
                for (MatrixRadioQuestionBean.Row row : ((MatrixRadioQuestionBean) questionnaireCommonBean).rows) {
                    if (row.currentValue != null) {
                        if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                            // 矩阵单选题(matrixRadio)，只要有一个值不为空，则不是全空状态
                            if (!TextUtils.isEmpty((String)row.currentValue)) {
                                flag = false;
                                break outer;
                            }
                        } else {
                            // 矩阵多选题(matrixCheckbox)，只要有一个值不为空，则不是全空状态
                            if (!((ArrayList<String>)row.currentValue).isEmpty()) {
                                flag = false;
                                // Unlike the matrixRadio branch just above, this is a plain break:
                                // it leaves only the row loop, so scanning goes on to later
                                // questions, but flag has already become false and stays false, so
                                // the result is the same.
                                break;
                            }
                        }
                    }
                }
            } else {
                if (questionnaireCommonBean.currentValue != null) {
                    // 回填题(fillBlank)，只要有一个值不为空，则不是全空状态
                    // 单选题(radio)，只要有一个值不为空，则不是全空状态
                    // 常规评分题(regularScale)，只要有一个值不为空，则不是全空状态
                    // NPS评分题(npsScale)，只要有一个值不为空，则不是全空状态
                    if (!TextUtils.isEmpty((String)questionnaireCommonBean.currentValue)) {
                        flag = false;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    public int getItemViewType(int position) {
        // Each call re-reads questions.get(position) and compares questionType in a fixed order.
        // radio/scoreRadio and checkbox/scoreCheckbox share a view type, so the concrete bean
        // class, not the view type, tells them apart later.
        if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.title)) {
            return TITLE;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.radio) || questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.scoreRadio)) {
            return RADIO;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.checkbox) || questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)) {
            return CHECKBOX;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.fillBlank)) {
            return FILL_BLANK;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale)) {
            return MATRIX_SCALE;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.description)) {
            return DESCRIPTION;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.paginator)) {
            return PAGINATOR;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.end)) {
            return END;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.regularScale)) {
            return REGULAR_SCALE;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.npsScale)) {
            return NPS_SCALE;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.weight)) {
            return WEIGHT;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
            return MATRIX_RADIO;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
            return MATRIX_CHECKBOX;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.sort)) {
            return SORT;
        } else if (questions.get(position).questionType.equals(QuestionnaireCommonBean.QuestionType.fileUpload)) {
            return FILE_UPLOAD;
        } else {
            // Any type not listed falls back to the default view type 0, which equals TITLE.
            // onBindViewHolder then binds such a question as a title.
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public QuestionnaireRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView;
        // Only the view types that use a layout other than the end layout are listed; END and any
        // unmatched type fall into the last branch.
        if (viewType == TITLE) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_title"), null);
        } else if (viewType == RADIO || viewType == CHECKBOX || viewType == SORT) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_radio"), null);
        } else if (viewType == FILL_BLANK) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_fill_blank"), null);
        } else if (viewType == MATRIX_SCALE || viewType == REGULAR_SCALE || viewType == NPS_SCALE) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_scale"), null);
        } else if (viewType == DESCRIPTION) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_description"), null);
        } else if (viewType == PAGINATOR) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_paginator"), null);
        } else if (viewType == WEIGHT) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_weight"), null);
        }  else if (viewType == MATRIX_RADIO || viewType == MATRIX_CHECKBOX) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_radio"), null);
        } else if (viewType == FILE_UPLOAD) {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_file_upload"), null);
        } else {
            convertView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_end"), null);
        }
        // View.inflate with a null parent gives the root no layout params, so they are set here to
        // fill the width and wrap the height inside the RecyclerView.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new QuestionnaireRecyclerAdapterViewHolder(convertView, viewType, context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull QuestionnaireRecyclerAdapterViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        QuestionnaireCommonBean questionnaireBean = questions.get(position);
        if (questionnaireBean == null) return;

        // Hidden questions, and questions hidden by relation, are collapsed rather than removed,
        // so adapter positions keep matching the questions list.
        if (!(questionnaireBean.isHidden || questionnaireBean.isRelationHidden)) {
            // For radio, checkbox and sort questions, optionsHidden starts true only when
            // optionQuote is absent or disabled. It stays true only if every option is hidden,
            // either directly or by relation. A question with no options and no enabled quote
            // therefore counts as hidden.
            boolean optionsHidden = false;

            if (questionnaireBean instanceof RadioQuestionBean) {
                RadioQuestionBean radioBean = (RadioQuestionBean) questionnaireBean;
                optionsHidden = radioBean.optionQuote == null || !radioBean.optionQuote.isEnabled;
                for (RadioQuestionBean.Options option : radioBean.options) {
                    // The relation flag is written back into the option on each bind, so options
                    // read the current answers of other questions rather than a value cached from
                    // an earlier bind.
                    option.isOptionRelationHidden = isOptionRelationHidden(option); // 重新检查一遍option关联
                    optionsHidden = (optionsHidden && (option.isHidden || option.isOptionRelationHidden));
                }
            } else if (questionnaireBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxBean = (CheckboxQuestionBean) questionnaireBean;
                optionsHidden = checkboxBean.optionQuote == null || !checkboxBean.optionQuote.isEnabled;
                for (CheckboxQuestionBean.CheckBoxOptions option : checkboxBean.options) {
                    option.isOptionRelationHidden = isOptionRelationHidden(option); // 重新检查一遍option关联
                    optionsHidden = (optionsHidden && (option.isHidden || option.isOptionRelationHidden));
                }
            } else if (questionnaireBean instanceof SortQuestionBean) {
                SortQuestionBean sortBean = (SortQuestionBean) questionnaireBean;
                optionsHidden = sortBean.optionQuote == null || !sortBean.optionQuote.isEnabled;
                for (SortQuestionBean.SortOptions option : sortBean.options) {
                    option.isOptionRelationHidden = isOptionRelationHidden(option); // 重新检查一遍option关联
                    optionsHidden = (optionsHidden && (option.isHidden || option.isOptionRelationHidden));
                }
            }

            if (optionsHidden) {
                setCommonViewVisibility(holder, View.GONE);
                return;
            }
        } else {
            setCommonViewVisibility(holder, View.GONE);
            return;
        }

        // Visibility is set back to VISIBLE on every bind because recycled holders may still be
        // GONE from an earlier hidden question.
        setCommonViewVisibility(holder, View.VISIBLE);

        // For a description item the number is cleared, so when numbering is on, titleNumber is
        // shown but with empty text.
        String displayQuestionNumber = questionnaireBean.topicNumber + ".";
        if (questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.description)) {
            displayQuestionNumber = "";
        }

        String displayQuestionType = "<font color='#8a8a8a'>" + getStringByQuestionType(questionnaireBean.questionType) + "</font>";

        String topicMax = "";
        if (questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.fileUpload) && questionnaireBean instanceof FileUploadBean) {
            topicMax = "<font color='#8a8a8a'>【" + String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_max_count"), ((FileUploadBean) questionnaireBean).maxFileCount) + "】</font>";
        }

        // titleNumber is hidden first so a recycled holder does not keep an earlier question's
        // number when numbering is off.
        if (holder.titleNumber != null) {
            holder.titleNumber.setVisibility(View.GONE);
        }

        // These four branches cover every combination of the two display flags. The number goes
        // into the separate titleNumber view, not into the title. Only the type tag changes
        // displayedTitle, and topicMax is always appended.
        if (this.displayQuestionNumber && this.displayQuestionTag) {
            if (holder.titleNumber != null) {
                holder.titleNumber.setVisibility(View.VISIBLE);
                holder.titleNumber.setText(displayQuestionNumber);
            }
            // displayedTitle is rebuilt from title on each bind, so the quote handling and the
            // clear-selections link added below never pile up across rebinds.
            questionnaireBean.displayedTitle = questionnaireBean.title + displayQuestionType + topicMax;
        } else if (this.displayQuestionTag) {
            questionnaireBean.displayedTitle = questionnaireBean.title + displayQuestionType + topicMax;
        } else if (this.displayQuestionNumber) {
            if (holder.titleNumber != null) {
                holder.titleNumber.setVisibility(View.VISIBLE);
                holder.titleNumber.setText(displayQuestionNumber);
            }
            questionnaireBean.displayedTitle = questionnaireBean.title + topicMax;
        } else {
            questionnaireBean.displayedTitle = questionnaireBean.title + topicMax;
        }

        String displayClearAllSelections = "<font color='#888888'>【</font>"
                + "<a href='aics://questionnaire_clear_all_selections'>"
                + ResourceUtil.getString(context, "tgs_aics_questionnaire_clear_all_selections") + "</a>"
                + "<font color='#888888'>】</font>";

        boolean clearAllSelectionsVisibility = false;

        // The clear-all-selections link is offered only for optional questions of the selectable
        // types listed, and only when something is already selected.
        if (((questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.regularScale)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.npsScale)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.radio)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.scoreRadio)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.checkbox)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.sort)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)
                || questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox))
                && !questionnaireBean.isRequired)) {
            // 判断是否需要显示清除全部选项的链接
            if (questionnaireBean instanceof MatrixScaleQuestionBean) {
                // 满意度评分题(matrixScale)
                for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) questionnaireBean).rows) {
                    if (!TextUtils.isEmpty(row.currentValue)) {
                        clearAllSelectionsVisibility = true;
                        break;
                    }
                }
            } else if (questionnaireBean instanceof RegularScaleBean || questionnaireBean instanceof RadioQuestionBean) {
                // 常规评分题(regularScale)&单选题(radio)&评分单选题(scoreRadio)
                if (questionnaireBean.currentValue != null) {
                    if (!TextUtils.isEmpty((String)questionnaireBean.currentValue)) {
                        clearAllSelectionsVisibility = true;
                    }
                }
            } else if ((questionnaireBean instanceof CheckboxQuestionBean) || (questionnaireBean instanceof SortQuestionBean)) {
                // 多选题(checkbox)&评分多选题(scoreCheckbox)&排序题(sort)
                if (questionnaireBean.currentValue != null) {
                    if (questionnaireBean.currentValue instanceof List) {
                        if (((List<String>)questionnaireBean.currentValue).size() > 0) {
                            clearAllSelectionsVisibility = true;
                        }
                    }
                }
            } else if (questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                // 矩阵单选题(matrixRadio)
                for (MatrixRadioQuestionBean.Row row : ((MatrixRadioQuestionBean) questionnaireBean).rows) {
                    if (!TextUtils.isEmpty((String)row.currentValue)) {
                        clearAllSelectionsVisibility = true;
                        break;
                    }
                }
            } else if (questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
                // 矩阵多选题(matrixCheckbox)
                for (MatrixRadioQuestionBean.Row row : ((MatrixRadioQuestionBean) questionnaireBean).rows) {
                    if (row.currentValue != null && !((ArrayList<String>)row.currentValue).isEmpty()) {
                        clearAllSelectionsVisibility = true;
                        break;
                    }
                }
            }
        }

        // titleQuoteHandler runs before the link is appended, so the link markup is never passed
        // through quote handling.
        questionnaireBean.displayedTitle = titleQuoteHandler(questionnaireBean.displayedTitle);
        if (clearAllSelectionsVisibility) {
            questionnaireBean.displayedTitle += displayClearAllSelections;
        }

        // The common parts of the item are bound before the type-specific binder runs; a type
        // binder may then override them.
        commonDealWith(holder, questionnaireBean, position);

        if (viewType == TITLE) {
            titleOnBindViewHolder(holder, questionnaireBean);
        }
        else if (viewType == RADIO) {
            radioOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == CHECKBOX) {
            checkboxOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == FILL_BLANK) {
            fillBlankOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == MATRIX_SCALE) {
            matrixScaleOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == DESCRIPTION) {
            descriptionOnBindViewHolder(holder, questionnaireBean);
        }
        else if (viewType == PAGINATOR) {
            paginatorOnBindViewHolder(holder, questionnaireBean);
        }
        else if (viewType == END) {
            endOnBindViewHolder(holder, questionnaireBean);
        }
        else if (viewType == REGULAR_SCALE || viewType == NPS_SCALE) {
            regularScaleOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == WEIGHT) {
            weightOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == MATRIX_RADIO) {
            matrixRadioOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == MATRIX_CHECKBOX) {
            matrixCheckboxOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == SORT) {
            sortOnBindViewHolder(holder, questionnaireBean, position);
        }
        else if (viewType == FILE_UPLOAD) {
            fileUploadOnBindViewHolder(holder, questionnaireBean, position);
        }
        // The error text is refreshed on every bind so a recycled holder does not show another
        // question's message. It is hidden when submission is allowed, and also when the reason is
        // an empty string. A null reason with canSubmit false leaves the view visible with null
        // text.
        if (holder.txtErrorMsg != null) {
            // 不能提交时显示原因
            holder.txtErrorMsg.setVisibility(questionnaireBean.canSubmit ? View.GONE : View.VISIBLE);
            holder.txtErrorMsg.setText(!questionnaireBean.canSubmit ? questionnaireBean.cannotSubmitReason : "");
            // 原因为空时一直隐藏
            if (questionnaireBean.cannotSubmitReason != null && questionnaireBean.cannotSubmitReason.isEmpty()) {
                holder.txtErrorMsg.setVisibility(View.GONE);
            }
        }
    }

}
