/*
 * Renders one page of a questionnaire in a RecyclerView, binds each question type to its own
 * views, and turns the answers kept on the question beans into submit JSON. setData splits the
 * question list into pages at each paginator or end item; loadNextPage refreshes hidden and
 * relation state, skips pages with nothing visible, decides whether the page's breaker means next
 * or submit, randomises options and rebinds. Every answer change is written onto the bean, then
 * notifyDataChanged refreshes relations and rebinds the items from the changed one downward. The
 * page button validates the visible questions, uploads chosen files one bean after another, saves
 * the page into the merged and per-page JSON, then loads the next page or hands the merged JSON to
 * the listener. Saved per-page JSON is replayed by fillingDataAndJump2LastAnsweredPage, which
 * fills and saves page after page up to the last saved one.
 */
package com.renrovan.aics.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.MediaInfo;
import com.renrovan.aics.bean.UploadResultBean;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.FileUploadBean;
import com.renrovan.aics.bean.questionnaire.FillBlankQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.PaginationQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.RegularScaleBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.bean.questionnaire.TitleQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.http.HttpPostMultipart;
import com.renrovan.aics.thirdtool.datapicker.DatePicker;
import com.renrovan.aics.thirdtool.datapicker.DatimePicker;
import com.renrovan.aics.thirdtool.datapicker.entity.DateEntity;
import com.renrovan.aics.thirdtool.datapicker.entity.DatimeEntity;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitDateFormatter;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitTimeFormatter;
import com.renrovan.aics.thirdtool.datapicker.widget.DateWheelLayout;
import com.renrovan.aics.thirdtool.datapicker.widget.DatimeWheelLayout;
import com.renrovan.aics.thirdtool.nps.NewNpsRatingBar;
import com.renrovan.aics.thirdtool.ratingbar.NewBaseRatingBar;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.ui.activity.PhotoPreviewActivity;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;
import com.renrovan.aics.ui.activity.VideoPlayerActivity;
import com.renrovan.aics.ui.dialog.LoadingDialog;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.FileProviderUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.widget.CustomRadioButton;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 问卷适配器
 *
 * Adapter that drives the questionnaire list.
 *
 * Builds the question views and turns the bean answers into submit JSON. An unanswered question or
 * matrix row is always stored as the number -3.
 *
 * Adapter that shows one page of a questionnaire at a time. setData splits the full question list
 * into pages in questionMap, and questions always holds the page at currentIndex.
 *
 * Adapter for questionnaire questions. Before display, it filters hidden options and applies
 * option, row and group randomisation to the question beans in place.
 */
@SuppressWarnings("all")
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. TITLE is 0, the same value RecyclerView.Adapter's default getItemViewType
     * returns, so a question type that getItemViewType does not match also ends up with TITLE.
     */
    public static final int TITLE = 0;
    public static final int RADIO = 1;
    public static final int CHECKBOX = 2;
    public static final int FILL_BLANK = 3;
    public static final int MATRIX_SCALE = 4;
    public static final int DESCRIPTION = 5;
    public static final int PAGINATOR = 6;
    /**
     * A paginator item moves between PAGINATOR and END when nextAllPageEndButtonHandle rewrites
     * its questionType, and END shares the end layout with any view type onCreateViewHolder does
     * not list.
     */
    public static final int END = 7;
    public static final int REGULAR_SCALE = 8;
    public static final int NPS_SCALE = 9;
    public static final int SORT = 10;
    public static final int WEIGHT = 11;
    public static final int MATRIX_RADIO = 12;
    public static final int MATRIX_CHECKBOX = 13;
    public static final int FILE_UPLOAD = 14;
    /**
     * Passed as the last argument of Utils.getClickableHtml for most rendered HTML. The question
     * title passes 60 instead when numbers are shown, and a page title's description passes 20.
     * The literal 0x28 in the matrix scale code is this same value, 40.
     */
    public static final int HTML_IMAGE_SCREEN_PADDING = 40;
    private final Context context;
    private IQuestionnaireRecyclerButtonClickListener listener;
    /**
     * Host-owned label outside the list that shows the page's remaining answer time; only the
     * maximum-time timer writes to it, and next() hides it again.
     */
    private final TextView txtMaxFillSecond;
    /**
     * Seconds copied from the paginator bean when its timers start; each timer runs for these
     * seconds times 1000 ms with a tick every second.
     */
    private int maxCountDownTime, minCountDownTime;
    /**
     * At most one of each timer exists at a time: they are created only when null, and next(),
     * resetButtonNormalState and releaseCountDownTimer cancel and null them.
     */
    private CountDownTimer maxCountDownTimer, minCountDownTimer;
    /**
     * Number of pages setData put into questionMap; page keys run from 0 to totalPageNumber - 1.
     */
    private int totalPageNumber;
    /**
     * Items of the page being shown; getItemCount, getItemViewType and onBindViewHolder all index
     * into this list. The constructor fills it with the whole questionnaire, and loadNextPage
     * replaces it with questionMap's list for currentIndex.
     */
    private List<QuestionnaireCommonBean> questions;
    // key 为 pageNumber, value 为对应该 pageNumber 的 List<QuestionnaireCommonBean>
    private Map<Integer, List<QuestionnaireCommonBean>> questionMap;
    /**
     * 当前显示第几页
     */
    private int currentIndex;
    /**
     * Wall-clock time taken right after setData loads the first page; submitting subtracts it and
     * stores the elapsed whole seconds as time_taken.
     */
    private long startTimestamp;
    /**
     * finalSubmitJsonData:
     * Answers from every saved page merged into one object. A later save overwrites earlier keys
     * of the same name.
     * finalSubmitJsonDataWithPage:
     * The same answers grouped per page, keyed by the page index as a string.
     */
    private JSONObject finalSubmitJsonData, finalSubmitJsonDataWithPage;
    /**
     * Passed to FileProviderUtils both when a picked Uri is turned into a local path and when the
     * upload directory is deleted after all uploads finish.
     */
    private final String questionnaireId;
    /**
     * filePick stores the bean and adapter position here before the picker or permission request,
     * because handleFileSelected receives only Uris and must know which question they belong to.
     */
    private FileUploadBean currentFileUploadBean;
    private int currentFileUploadPosition;
    /**
     * Request code given to requestPermissions when storage read access is missing.
     */
    private final int QUESTIONNAIRE_SELECT_FILE_REQUEST_STORAGE;
    private final ActivityResultLauncher<String> getMultipleContents;
    /**
     * Adapter position of the fill-blank field that last gained focus, -1 before any. The focus
     * listener in fillBlankOnBindViewHolder compares against it to decide when to copy typed text
     * into the bean.
     */
    private int mFocusPosition = -1;
    /**
     * Fill-blank EditTexts bound on this page. clearAllEditTextFocus clears focus on each, so
     * their focus listeners commit typed text before validation; loadNextPage empties the list.
     */
    private final List<EditText> editTextList = new ArrayList<>();
    // 存储每个权重问题对应的所有EditText，用于计算总分
    private final HashMap<String, ArrayList<EditText>> weightEditTextListMap = new HashMap<>();
    // 存储每个权重问题对应的所有SeekBar，用于进度条更新
    private final HashMap<String, ArrayList<SeekBar>> weightSeekBarListMap = new HashMap<>();
    /**
     * Set by setData. Together they choose whether the number view is shown and whether the grey
     * type tag is appended to the title.
     */
    private boolean displayQuestionNumber;
    private boolean displayQuestionTag;
    /**
     * Holder of the most recently bound paginator. The minimum-time timer writes its countdown and
     * final state here, so a rebind onto another holder keeps the button display current.
     */
    private QuestionnaireRecyclerAdapterViewHolder paginatorHolder;

    /**
     * Host callbacks: onSmoothToPosition gets the index of the first question on the page that
     * fails validation, onNextPageClick runs after each page load, and onSubmitClick receives the
     * merged answers of all saved pages as a JSON string with time_taken added.
     */
    public interface IQuestionnaireRecyclerButtonClickListener {
        void onSmoothToPosition(int index);

        void onNextPageClick();

        void onSubmitClick(String jsonData);
    }

    /**
     * Until setData runs, questions is the questionnaire's full list, or an empty list when the
     * bean or its questions are null, and questionMap starts empty. Paging, saving, relations and
     * quotes all read questionMap, so setData must come before them.
     */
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

    /**
     * finalSubmitJsonDataWithPage is created by the first saveCurrentPageData call, so this needs
     * at least one save before it is called. The string maps each saved page index to that page's
     * answer object, the format fillingDataAndJump2LastAnsweredPage reads back.
     */
    public String getAnsweredQuestionJsonData() {
        return finalSubmitJsonDataWithPage.toString();
    }

    /**
     * Zero-based index of the page held in questions; it is also that page's key in the per-page
     * JSON.
     */
    public int getCurrentPageNo() {
        return currentIndex;
    }

    // 判断当前页面的题是不是全空状态
    public boolean isCurrentPageAllNullCurrentValue() {
        // Looks only at the current page. A question counts as answered through any non-empty
        // matrix scale row, a non-empty checkbox or sort list, a weight row above 0, a non-empty
        // matrix radio string or matrix checkbox list, or otherwise a non-empty String
        // currentValue. The last branch casts currentValue to String, so the remaining types must
        // hold a String or null there. Once flag turns false it never returns to true.
        boolean flag = true;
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
                        break;
                    }
                }
            } else if (questionnaireCommonBean instanceof WeightQuestionBean) {
                // Weight rows count only when above 0, so a row explicitly written as 0 still
                // looks empty here.
                for (WeightQuestionBean.Row row :((WeightQuestionBean) questionnaireCommonBean).rows) {
                    if (row.value > 0) {
                        flag = false;
                        break outer;
                    }
                }
            } else if (questionnaireCommonBean instanceof MatrixRadioQuestionBean) {
                for (MatrixRadioQuestionBean.Row row : ((MatrixRadioQuestionBean) questionnaireCommonBean).rows) {
                    if (row.currentValue != null) {
                        // Matrix radio and matrix checkbox share MatrixRadioQuestionBean; the
                        // question type decides whether row.currentValue is a String column id or
                        // an ArrayList of column ids.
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
        // scoreRadio shares RADIO and scoreCheckbox shares CHECKBOX because they use the same
        // beans and views. Because nextAllPageEndButtonHandle can rewrite a paginator's
        // questionType to end and back, the same item can switch between PAGINATOR and END views.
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
            // RecyclerView.Adapter's default returns 0, which equals TITLE.
            return super.getItemViewType(position);
        }
    }

    @NonNull
    @Override
    public QuestionnaireRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView;
        // Several view types share one layout: SORT uses the radio item, REGULAR_SCALE and
        // NPS_SCALE the matrix scale item, MATRIX_CHECKBOX the matrix radio item, and END together
        // with any unlisted type the end item. Layouts are looked up by name through ResourceUtil
        // rather than through generated R constants.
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
        // View.inflate with a null parent leaves the root without RecyclerView layout params, so
        // width is set to fill the list and height to wrap its content here.
        convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new QuestionnaireRecyclerAdapterViewHolder(convertView, viewType, context);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull QuestionnaireRecyclerAdapterViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        QuestionnaireCommonBean questionnaireBean = questions.get(position);
        // A null entry leaves the recycled view exactly as its earlier bind left it.
        if (questionnaireBean == null) return;

        // A hidden or relation-hidden question is collapsed with setCommonViewVisibility rather
        // than removed, so positions in questions stay aligned with adapter positions.
        if (!(questionnaireBean.isHidden || questionnaireBean.isRelationHidden)) {
            // For radio, checkbox and sort the question also collapses when every option is
            // hidden, but only when no option quote is enabled: optionsHidden starts true only
            // then and is ANDed over the options. Example: one hidden and one shown option give
            // true && true, then true && false, so the question stays visible. A choice question
            // with no options and no quote starts true, stays true, and collapses.
            boolean optionsHidden = false;

            if (questionnaireBean instanceof RadioQuestionBean) {
                RadioQuestionBean radioBean = (RadioQuestionBean) questionnaireBean;
                optionsHidden = radioBean.optionQuote == null || !radioBean.optionQuote.isEnabled;
                for (RadioQuestionBean.Options option : radioBean.options) {
                    // The recomputed relation flag is written back onto the option;
                    // addRadioOptionLayout and addCheckboxOptionLayout evaluate relations again
                    // when they build the option views.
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

        // Reached only when the question is shown, so a recycled holder collapsed by an earlier
        // bind becomes visible again.
        setCommonViewVisibility(holder, View.VISIBLE);

        // topicNumber with a trailing dot, for example 7 gives "7."; description items get no
        // number at all.
        String displayQuestionNumber = questionnaireBean.topicNumber + ".";
        if (questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.description)) {
            displayQuestionNumber = "";
        }

        // Grey HTML tag naming the question type; getStringByQuestionType gives an empty string
        // for types without a tag, which leaves an empty font element.
        String displayQuestionType = "<font color='#8a8a8a'>" + getStringByQuestionType(questionnaireBean.questionType) + "</font>";

        String topicMax = "";
        // File upload questions add a grey bracket holding the maximum file count, formatted from
        // a string resource.
        if (questionnaireBean.questionType.equals(QuestionnaireCommonBean.QuestionType.fileUpload) && questionnaireBean instanceof FileUploadBean) {
            topicMax = "<font color='#8a8a8a'>【" + String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_max_count"), ((FileUploadBean) questionnaireBean).maxFileCount) + "】</font>";
        }

        // Hidden by default so a recycled holder does not keep a number from an earlier bind; it
        // is shown again below only when numbers are enabled.
        if (holder.titleNumber != null) {
            holder.titleNumber.setVisibility(View.GONE);
        }

        // Of the four flag combinations, the number always goes into its own view and never into
        // displayedTitle, while the type tag joins displayedTitle only when displayQuestionTag is
        // set; topicMax is appended in every case. displayedTitle is rebuilt from title on each
        // bind, so earlier quote replacements or clear links do not pile up.
        if (this.displayQuestionNumber && this.displayQuestionTag) {
            if (holder.titleNumber != null) {
                holder.titleNumber.setVisibility(View.VISIBLE);
                holder.titleNumber.setText(displayQuestionNumber);
            }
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

        // HTML link whose click reaches the onClick of the title's IHtmlHrefClickListener in
        // commonDealWith, and that callback clears the question's answer.
        String displayClearAllSelections = "<font color='#888888'>【</font>"
                + "<a href='aics://questionnaire_clear_all_selections'>"
                + ResourceUtil.getString(context, "tgs_aics_questionnaire_clear_all_selections") + "</a>"
                + "<font color='#888888'>】</font>";

        // The clear link is offered only for optional choice, scale and matrix questions that
        // already hold an answer; required questions never get it.
        boolean clearAllSelectionsVisibility = false;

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
                    // Radio, scoreRadio and regularScale keep the chosen option id as a String, so
                    // a non-empty string means answered.
                    if (!TextUtils.isEmpty((String)questionnaireBean.currentValue)) {
                        clearAllSelectionsVisibility = true;
                    }
                }
            } else if ((questionnaireBean instanceof CheckboxQuestionBean) || (questionnaireBean instanceof SortQuestionBean)) {
                // 多选题(checkbox)&评分多选题(scoreCheckbox)&排序题(sort)
                if (questionnaireBean.currentValue != null) {
                    // Checkbox, scoreCheckbox and sort keep a List of chosen ids; an empty list
                    // counts as no answer.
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

        // Quote tokens are resolved after the tag and file count are added and before the clear
        // link is appended, so the link's HTML is never scanned for tokens.
        questionnaireBean.displayedTitle = titleQuoteHandler(questionnaireBean.displayedTitle);
        if (clearAllSelectionsVisibility) {
            questionnaireBean.displayedTitle += displayClearAllSelections;
        }

        // Shared parts are bound first (required mark, title, description, video), then the
        // type-specific binder fills optionsRootLayout or sets up the button.
        commonDealWith(holder, questionnaireBean, position);

        // The casts inside each binder rely on getItemViewType having matched the bean class.
        // DESCRIPTION needs nothing more, since commonDealWith already rendered its title and
        // description.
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
        // The error text is refreshed on every bind from the bean's canSubmit flag, which
        // isCanSubmit updates during validation and after answer changes.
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


    // Replaces each [qN] reference with the answer given to question N on the current page
    private String titleQuoteHandler(String title) {
        try {
            // The pattern matches tokens such as "[q12]"; substring(2, length - 1) strips "[q" and
            // "]" to leave "12". Only pages up to and including the current one are searched for
            // topicNumber 12, so a token naming a later question stays as typed.
            Pattern pattern = Pattern.compile("\\[q(\\d+)]");
            Matcher matcher = pattern.matcher(title);
            while (matcher.find()) {
                String group = matcher.group();
                int qNumber = Integer.parseInt(group.substring(2, group.length() - 1));
                QuestionnaireCommonBean refQuestion = null;
                for (QuestionnaireCommonBean question : getAllQuestionsFromCurrentPage()) {
                    if (qNumber == question.topicNumber) {
                        refQuestion = question;
                        break;
                    }
                }
                // A token stays unchanged when no question has that topic number or the referenced
                // question has no answer yet.
                if (null != refQuestion) {
                    if (null != refQuestion.currentValue) {
                        // Replacement text by type: the chosen label for radio and regular scale;
                        // every chosen label for checkbox and sort, joined with nothing between
                        // them and in option-list order rather than selection order; the raw value
                        // for fill-blank. An answered question of any other type yields an empty
                        // string, so its token disappears.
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
                                for (CheckboxQuestionBean.CheckBoxOptions option : checkboxQuestionBean.options) {
                                    if (selectedIds.contains(option.id)) {
                                        sb.append(titleQuoteHtmlHandler(option.label));
                                    }
                                }
                            }
                        } else if (refQuestion instanceof FillBlankQuestionBean) {
                            FillBlankQuestionBean fillBlankQuestionBean = (FillBlankQuestionBean) refQuestion;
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
                        // replaceAll swaps every copy of the token at once. The matcher keeps
                        // walking the original title, so a later copy of the same token is looked
                        // up again and replaced with the same text. quoteReplacement keeps "$" or
                        // "\" inside labels from being read as group references.
                        title = title.replaceAll("\\[q" + qNumber + "]", Matcher.quoteReplacement(sb.toString()));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Any failure, such as a topic number too large for int, returns the title with whatever
        // replacements were already made.
        return title;
    }

    /**
     * Makes an option label fit inside a title line: "<br/>" is removed and paragraph tags become
     * span tags when both the opening and closing tag are present. Example: "<p>Red</p><br/>"
     * becomes "<span>Red</span>".
     */
    private String titleQuoteHtmlHandler(String label) {
        String content = label.replaceAll("<br/>", "");
        if (content.contains("<p") && content.contains("</p>")) {
            content = content.replaceAll("<p", "<span").replaceAll("</p>", "</span>");
        }
        return content;
    }

    /**
     * Rebuilds the file grid from selectedFileList on every bind, dropping the previous grid
     * first.
     */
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
        // Four tiles per row in portrait and seven in landscape, where the margin also grows to
        // 106 dp. Tile side = (screen width - margin) / columns. Example: on a 1080 px wide screen
        // where Utils.dp(context, 56) gives 168, each tile is (1080 - 168) / 4 = 228 px square.
        int column = 4;
        if (ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape) {
            column = 7;
        }
        GridLayout gridLayout = rootView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_upload_gird_view"));
        // Old tiles are removed before the grid is filled, so repeated binds do not stack tiles.
        gridLayout.removeAllViews();
        gridLayout.setColumnCount(column);
        ArrayList<FileUploadBean.FileInfo> selectedFileList = fileUploadBean.selectedFileList;
        int size = selectedFileList.size();
        int margin = Utils.dp(context, 56);
        if (ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape) {
            margin = Utils.dp(context, 106);
        }
        int itemWidth = (Utils.getScreenWidth(context) - margin) / column;
        // One LayoutParams instance is shared by every tile of this grid, with 2 dp margins on
        // each side.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        layoutParam.setMargins(Utils.dp(context, 2), Utils.dp(context, 2), Utils.dp(context, 2), Utils.dp(context, 2));
        // At the limit only the chosen files get tiles; below it an extra tile with index -1 is
        // added last, which setPicItemClick turns into the add button. Example: maxFileCount 3
        // with 2 files gives tiles 0, 1 and -1; with 3 files it gives tiles 0, 1 and 2.
        if (size >= fileUploadBean.maxFileCount) {
            for (int i = 0; i < size; i++) {
                @SuppressLint("InflateParams") RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(ResourceUtil.getLayout(context, "tgs_aics_a_layout_file_select"), null);
                rl.setLayoutParams(layoutParam);
                setPicItemClick(rl, i, selectedFileList, position, fileUploadBean);
                gridLayout.addView(rl);
            }
        } else {
            for (int i = 0; i <= size; i++) {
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

    /**
     * Remembers which bean and position the next picker result belongs to, then either asks for
     * storage permission or opens the picker. Permission is only checked on API 32 and below;
     * newer versions launch the picker directly. When permission is requested the picker is not
     * launched here, and the request code identifies that request to the host. Nothing happens
     * when context is not an Activity.
     */
    public void filePick(FileUploadBean data, int position) {
        if (context instanceof Activity) {
            currentFileUploadBean = data;
            currentFileUploadPosition = position;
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
        selectLayout.setOnClickListener(v -> filePick(data, position));

        TextView mFileSelectMaxSize = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_file_select_max_size"));
        // Every tile shows the bean's maximum file size through a format resource.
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
                // Tapping a preview opens the video player or the photo viewer, judged by matching
                // the path against allowedFileTypeMap's "video" and "image" entries. Other types
                // keep the preview layout gone, so nothing opens for them.
                if (Utils.isSpecifiedType(fileInfo.filePath, data.allowedFileTypeMap.get("video"))) {
                    context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_url", fileInfo.filePath));
                } else if (Utils.isSpecifiedType(fileInfo.filePath, data.allowedFileTypeMap.get("image"))) {
                    context.startActivity(new Intent(context, PhotoPreviewActivity.class).putExtra("image_url", fileInfo.filePath));
                }
            });
            // Removal uses the index captured at bind time; notifyDataChanged rebinds the grid
            // right away, so the next tap sees fresh indices. currentValue is rebuilt from the
            // remaining paths joined by commas, so removing b from a, b, c gives "a,c".
            removeFile.setOnClickListener(v -> {
                selectedFileList.remove(index);
                ArrayList<String> paths = new ArrayList<>();
                for (FileUploadBean.FileInfo selectedFile : selectedFileList) {
                    paths.add(selectedFile.filePath);
                }
                data.currentValue = String.join(",", paths);
                notifyDataChanged(position);
            });


            // A file tile hides the select area and shows the remove button; video files also get
            // a play icon over the thumbnail.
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

    /**
     * Adds picked files to the bean recorded by filePick. Each Uri is resolved to an absolute path
     * through FileProviderUtils using its file name and questionnaireId; empty paths and paths
     * whose file does not exist are skipped, and each remaining file is checked with otherLimit.
     */
    public void handleFileSelected(List<Uri> uris) {
        // Nothing happens without Uris or without a bean recorded by filePick.
        if (uris == null || uris.isEmpty() || null == currentFileUploadBean) return;
        if (null == currentFileUploadBean.selectedFileList) {
            currentFileUploadBean.selectedFileList = new ArrayList<>();
        }
        // New files gather in a local list first, so a rejected file leaves the bean's existing
        // selection untouched.
        ArrayList<FileUploadBean.FileInfo> selectedFileList = new ArrayList<>();
        for (Uri uri : uris) {
            String filepath = FileProviderUtils.getFileAbsolutePath(context, uri, Utils.getFileNameFromUri(context, uri), questionnaireId);
            if (TextUtils.isEmpty(filepath)) continue;
            File file = new File(filepath);
            if (!file.exists()) continue;
            FileUploadBean.FileInfo fileInfo = new FileUploadBean.FileInfo();
            fileInfo.filePath = filepath;
            fileInfo.fileName = file.getName();
            fileInfo.fileSize = Utils.getFileSizeInBytes(context, file);
            // otherLimit receives the number of Uris in this pick together with the file's info.
            if (currentFileUploadBean.otherLimit(context, uris.size(), fileInfo)) {
                selectedFileList.add(fileInfo);
            } else {
                // a file over the limit discards the whole selection
                notifyDataChanged(currentFileUploadPosition);
                return;
            }
        }
        // currentValue lists every chosen path, old and new, joined by commas. Example: file a
        // already chosen and b, c picked now give "a,b,c".
        currentFileUploadBean.selectedFileList.addAll(selectedFileList);
        ArrayList<String> paths = new ArrayList<>();
        for (FileUploadBean.FileInfo selectedFile : currentFileUploadBean.selectedFileList) {
            paths.add(selectedFile.filePath);
        }
        currentFileUploadBean.currentValue = String.join(",", paths);
        notifyDataChanged(currentFileUploadPosition);
    }

    /**
     * With an option quote enabled, options are replaced by copies of the options chosen in the
     * quoted questions, so ranking applies only to those, and the quote tip is shown.
     */
    private void sortOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean data, int position) {
        SortQuestionBean sortQuestion = (SortQuestionBean) data;
        if (null != sortQuestion.optionQuote && sortQuestion.optionQuote.isEnabled) {
            sortQuestion.options = getSortQuoteOptions(sortQuestion.optionQuote);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        // Option views are rebuilt from scratch on each bind; with no options the area stays
        // empty.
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

    /**
     * Shows the options in a nested SwipeRecyclerView driven by a new
     * SortQuestionnaireRecyclerAdapter per bind, whose refresh listener is this adapter's
     * notifyDataChanged. Dragging is handled here through the move and state listeners.
     */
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
                // Only ranked options can trade places: both ids must be in currentValue. The swap
                // is applied to options and currentValue at the same indices, which relies on
                // ranked options sitting first in options in rank order, as createNewOptions lays
                // them out. Example: ranks [c, a] over options [c, a, b] and a drag from 0 to 1
                // give options [a, c, b] and ranks [a, c].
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
                    // The two holders get their new 1-based rank numbers directly, because
                    // notifyItemMoved alone does not rebind them.
                    if (srcHolder instanceof SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder && targetHolder instanceof SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder) {
                        ((SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder) srcHolder).refreshCheckboxNumber(toPosition + 1);
                        ((SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder) targetHolder).refreshCheckboxNumber(fromPosition + 1);
                    }
                    return true;
                } else {
                    // Returning false refuses the move, so an unranked option can neither be
                    // dragged nor receive a drop.
                    return false;
                }
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });
        // When the drag ends (idle state) this question and those below are rebound, so relations
        // and quotes see the new order.
        layout.setOnItemStateChangedListener((viewHolder, actionState) -> {
            switch (actionState) {
                case ItemTouchHelper.ACTION_STATE_DRAG:
                    break;
                case ItemTouchHelper.ACTION_STATE_SWIPE:
                    break;
                case ItemTouchHelper.ACTION_STATE_IDLE:
                    notifyDataChanged(position);
                    break;
            }
        });
        return true;
    }

    /**
     * Runs after an answer changes. nextAllPageEndButtonHandle first refreshes every bean against
     * all pages and re-decides next or submit; refreshData refreshes beans against pages up to the
     * current one; focus is cleared; then items from position on are rebound. The count is size -
     * position - 1, which leaves out the last item, usually the page's paginator or end. Example:
     * 10 items and position 3 rebind items 3 through 8; items above position keep their views.
     */
    private void notifyDataChanged(int position) {
        nextAllPageEndButtonHandle();
        refreshData();
        clearAllEditTextFocus();
        notifyItemRangeChanged(position, questions.size() - position - 1);
    }

    /**
     * Each bean's refreshData gets the same list of beans from pages 0 to currentIndex, so beans
     * on later pages are out of its reach.
     */
    private void refreshData() {
        List<QuestionnaireCommonBean> allQuestionsFromCurrentPage = getAllQuestionsFromCurrentPage();
        for (QuestionnaireCommonBean bean : allQuestionsFromCurrentPage) {
            bean.refreshData(allQuestionsFromCurrentPage);
        }
    }

    /**
     * 当点击链接时回调
     * Callbacks for links and images in rendered question HTML: a url to open, or an image path to
     * preview.
     */
    public interface IHtmlHrefClickListener {

        void onClick(String mediaUrl);

        void onViewImage(String imageUrl);
    }

    /**
     * Binds what every answerable question has: required mark, HTML title, description and an
     * optional video cover. Title, paginator and end items return early.
     */
    private void commonDealWith(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, final int position) {
        if (holder == null || bean == null) return;
        if (bean.questionType.equals(QuestionnaireCommonBean.QuestionType.title) ||
                bean.questionType.equals(QuestionnaireCommonBean.QuestionType.paginator) ||
                bean.questionType.equals(QuestionnaireCommonBean.QuestionType.end)) {
            return;
        }
        // 显示问题 是否必填
        if (holder.isRequiredSymbol != null) {
            // INVISIBLE rather than GONE keeps the mark's space, so titles line up whether or not
            // a question is required.
            holder.isRequiredSymbol.setVisibility(bean.isRequired ? View.VISIBLE : View.INVISIBLE);
        }

        // 标题
        if (holder.title != null) {
            // LinkMovementMethod makes the links in the rendered title clickable, including the
            // clear link.
            holder.title.setMovementMethod(LinkMovementMethod.getInstance());
            final QuestionnaireCommonBean questionBean = bean;
            // HTML becomes clickable text on the shared thread pool and is set back through
            // runOnUiThread, so context must be an Activity here. Description items render
            // originalTitle; all others render displayedTitle with its tag, count and resolved
            // quotes. The padding argument is 60 when numbers are shown and
            // HTML_IMAGE_SCREEN_PADDING otherwise.
            ThreadPoolUtils.getInstance().execute(() -> {
                CharSequence charSequence = Utils.getClickableHtml(bean.questionType.equals(QuestionnaireCommonBean.QuestionType.description) ? bean.originalTitle : bean.displayedTitle,
                        context,
                        new IHtmlHrefClickListener() {
                            @Override
                            public void onClick(String mediaUrl) {
                                // The callback ignores mediaUrl, so any link click in the title
                                // clears this question's answer. Matrix scale rows get empty
                                // strings, sort gets an empty list and its options reset to
                                // originalOptions, matrix radio rows lose both selection and form
                                // text, and other types get null. notifyDataChanged then rebinds
                                // this question and those below.
                                if (questionBean instanceof MatrixScaleQuestionBean) {
                                    for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) questionBean).rows) {
                                        row.currentValue = "";
                                    }
                                } else if (questionBean instanceof SortQuestionBean) {
                                    questionBean.currentValue = new ArrayList<>();
                                    ((SortQuestionBean) questionBean).options = ((SortQuestionBean) bean).originalOptions;
                                } else if (questionBean instanceof MatrixRadioQuestionBean) {
                                    for (MatrixRadioQuestionBean.Row row : ((MatrixRadioQuestionBean) questionBean).rows) {
                                        row.currentValue = null;
                                        row.currentFormValue = null;
                                    }
                                } else {
                                    questionBean.currentValue = null;
                                }
                                notifyDataChanged(position);
                            }

                            @Override
                            public void onViewImage(String imageUrl) {
                                // Each image opens the preview with a one-item list. The ids
                                // "3000" here, "4000" for descriptions, "5000" for page titles,
                                // "2000" for checkbox images and "1000" for radio images serve
                                // both as the item's unique id and as the id of the item to show
                                // first.
                                context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                                        .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("3000", imageUrl, false))
                                        .putExtra("aics_current_media_unique_id", "3000"));
                            }
                        }, 0f, displayQuestionNumber ? 60 : HTML_IMAGE_SCREEN_PADDING);
                ((Activity) context).runOnUiThread(() -> holder.title.setText(charSequence));

            });

        }

        // 描述
        if (holder.description != null) {
            // The description is hidden when empty and rendered off the UI thread only when
            // present; its link callback does nothing.
            holder.description.setMovementMethod(LinkMovementMethod.getInstance());
            holder.description.setVisibility(TextUtils.isEmpty(bean.description) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(bean.description)) {
                ThreadPoolUtils.getInstance().execute(()->{
                    CharSequence descriptionCharSequence = Utils.getClickableHtml(bean.questionType.equals(QuestionnaireCommonBean.QuestionType.description) ? bean.originalDescription : bean.description,
                            context,
                            new IHtmlHrefClickListener() {
                                @Override
                                public void onClick(String mediaUrl) {

                                }

                                @Override
                                public void onViewImage(String imageUrl) {
                                    context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                                            .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("4000", imageUrl, false))
                                            .putExtra("aics_current_media_unique_id", "4000"));
                                }
                            }, 0, HTML_IMAGE_SCREEN_PADDING);
                    ((Activity) context).runOnUiThread(()->holder.description.setText(descriptionCharSequence));
                });
            }
        }

        // 视频
        if (bean.titleConfig != null && bean.titleConfig.video != null && !bean.titleConfig.video.isEmpty()) {
            // Only the first video entry is used. The cover's height follows the real screen width
            // at 16:9, so 1080 px gives (int)(1080 / 16.0 * 9.0) = 607 px. Glide loads the poster
            // with a grey placeholder, and tapping the cover opens the player with that entry's
            // url.
            holder.videoLayout.setVisibility(View.VISIBLE);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
            // 计算 16:9 的高度
            int videoDynamicHeight = (int) (outMetrics.widthPixels / 16.0 * 9.0);
            ViewGroup.LayoutParams videoCoverViewLayoutParams = holder.videoCoverView.getLayoutParams();
            videoCoverViewLayoutParams.height = videoDynamicHeight;
            holder.videoCoverView.setLayoutParams(videoCoverViewLayoutParams);
            Glide.with(context).load(bean.titleConfig.video.get(0).poster)
                    .placeholder(ResourceUtil.getMipmap(context, "tgs_aics_gray_image_placeholder"))
                    .into(holder.videoCoverView);

            holder.videoCoverView.setOnClickListener(v ->
                    context.startActivity(
                            new Intent(context, VideoPlayerActivity.class)
                                    .putExtra("video_url", bean.titleConfig.video.get(0).url)));
        } else {
            // Hidden explicitly so a recycled holder does not keep an earlier question's video.
            holder.videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据题型获取对应的字符串
     *
     * @param questionType 题的类型
     * @return 对应的字符串
     */
    private String getStringByQuestionType(String questionType) {
        if (questionType.equals(QuestionnaireCommonBean.QuestionType.radio)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_radio") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.checkbox)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_checkbox") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.fillBlank)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_fill_blank") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_matrix_scale") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.regularScale)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_regular_scale") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.npsScale)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_nps_scale") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.sort)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_sort") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.weight)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_weight") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_matrix_radio") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_matrix_checkbox") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.scoreRadio)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_score_radio") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_score_checkbox") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.fileUpload)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_file_upload") + "】";
        }
        // Title, description, paginator, end and any unknown type get no tag.
        return "";
    }

    /**
     * 通用的设置 [标题 描述 分割线 标题布局 选项布局 输入框 权重提示] 可见性
     *
     * @param holder     view holder
     * @param visibility View.VISIBLE or View.GONE
     */
    private void setCommonViewVisibility(QuestionnaireRecyclerAdapterViewHolder holder, int visibility) {
        // Each view is null-checked, so the method works for any item layout whatever subset of
        // these views it holds.
        if (holder.title != null) {
            holder.title.setVisibility(visibility);
        }

        if (holder.description != null) {
            holder.description.setVisibility(visibility);
        }

        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(visibility);
        }

        if (holder.titleLayout != null) {
            holder.titleLayout.setVisibility(visibility);
        }

        if (holder.optionsRootLayout != null) {
            holder.optionsRootLayout.setVisibility(visibility);
        }

        if (holder.editText != null) {
            holder.editText.setVisibility(visibility);
        }

        if (holder.etTextView != null) {
            holder.etTextView.setVisibility(visibility);
        }

        if (holder.weightTipMsg != null) {
            holder.weightTipMsg.setVisibility(visibility);
        }
    }


    /**
     * Page title item: the title is set as plain text, not HTML, while the description is rendered
     * as clickable HTML on the thread pool with a padding argument of 20 and set on the UI thread.
     */
    private void titleOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean) {
        TitleQuestionBean questionBean = (TitleQuestionBean) bean;

        // title
        holder.title.setText(questionBean.title);

        // description
        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
        holder.description.setVisibility(TextUtils.isEmpty(questionBean.description) ? View.GONE : View.VISIBLE);
        ThreadPoolUtils.getInstance().execute(() -> {
            CharSequence stringBuilder = Utils.getClickableHtml(questionBean.description,
                    context,
                    new IHtmlHrefClickListener() {
                        @Override
                        public void onClick(String mediaUrl) {

                        }

                        @Override
                        public void onViewImage(String imageUrl) {
                            context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                                    .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("5000", imageUrl, false))
                                    .putExtra("aics_current_media_unique_id", "5000"));
                        }
                    }, 0, 20);
            ((Activity) context).runOnUiThread(() -> holder.description.setText(stringBuilder));
        });
    }


    /**
     * Concatenates pages 0 to currentIndex, in page order, into a new list that holds the same
     * bean objects. Relations, quotes and [qN] tokens all search this list, so they can refer back
     * to earlier pages but never forward.
     */
    private List<QuestionnaireCommonBean> getAllQuestionsFromCurrentPage() {
        List<QuestionnaireCommonBean> all = new ArrayList<>();
        for (int i = 0; i <= currentIndex; i++) {
            List<QuestionnaireCommonBean> t = questionMap.get(i);
            if (t != null) {
                all.addAll(t);
            }
        }
        return all;
    }

    /**
     * Walks keys 0 to totalPageNumber inclusive; the last key is one past the final page, so
     * questionMap.get returns null for it and it is skipped.
     */
    private List<QuestionnaireCommonBean> getAllQuestions() {
        List<QuestionnaireCommonBean> all = new ArrayList<>();
        for (int i = 0; i <= totalPageNumber; i++) {
            List<QuestionnaireCommonBean> t = questionMap.get(i);
            if (t != null) {
                all.addAll(t);
            }
        }
        return all;
    }

    /**
     * 判断 option 是否是应该显示的
     *
     * @param options option
     * @return true 需要隐藏， false 不需要隐藏
     */
    private boolean isOptionRelationHidden(RadioQuestionBean.Options options) {
        // An option without relations is shown; with exactly one relation its result is used as it
        // is.
        boolean itemIsHidden = false;
        if (options.optionRelations != null && options.optionRelations.size() > 0) {
            if (options.optionRelations.size() == 1) {// 单 relation 可以直接拿出来进行判断，并返回结果
                RadioQuestionBean.Options.OptionRelation optionRelation = options.optionRelations.get(0);
                itemIsHidden = isOptionSingleRelationHidden(optionRelation);
            } else {// 多个 relation, 依次合并每个 relation 的判断结果
                // With several relations the rule type sets how results combine. For or, the start
                // is true and each result is ANDed, so the option hides only when every relation
                // hides it. For and, the start is false and results are ORed, so any hiding
                // relation hides it. Example for or with results [hide, show]: true && true =
                // true, then true && false = false, so it shows. Any other type keeps false and
                // shows the option.
                itemIsHidden = options.optionRelationsType.equals(QuestionnaireCommonBean.QuestionRelationsType.or);// or 时初始为隐藏
                for (RadioQuestionBean.Options.OptionRelation optionRelation : options.optionRelations) {
                    if (options.optionRelationsType.equals(QuestionnaireCommonBean.QuestionRelationsType.or)) {
                        itemIsHidden = itemIsHidden && isOptionSingleRelationHidden(optionRelation);// 只要有一个不隐藏就不隐藏
                    } else if (options.optionRelationsType.equals(QuestionnaireCommonBean.QuestionRelationsType.and)) {
                        itemIsHidden = itemIsHidden || isOptionSingleRelationHidden(optionRelation);// 只要有一个隐藏就隐藏
                    }
                }
            }
        }
        return itemIsHidden;
    }

    /**
     * Evaluates one relation; a topic id takes priority over a row id. When the target question or
     * row is not found on pages up to the current one, the option is shown.
     */
    private boolean isOptionSingleRelationHidden(RadioQuestionBean.Options.OptionRelation optionRelation) {
        boolean hidden = false;
        // A relation carrying neither a topic id nor a row id never hides the option.
        if (!TextUtils.isEmpty(optionRelation.relationTopicId) || !TextUtils.isEmpty(optionRelation.relationRowId)) {// 有 relationTopicId 或者 relationRowId
            if (!TextUtils.isEmpty(optionRelation.relationTopicId)) {// 有关联问题
                QuestionnaireCommonBean questionnaireCommonBean = null;
                for (QuestionnaireCommonBean temp : getAllQuestionsFromCurrentPage()) {
                    // Layout-only items (title, description, paginator, end) are never relation
                    // targets.
                    if (!isNotNeedDealWithQuestionType(temp.questionType) &&
                            temp.id.equals(optionRelation.relationTopicId)) {
                        questionnaireCommonBean = temp;
                        break;
                    }
                }
                if (questionnaireCommonBean != null) {
                    boolean currentValueContainsRelationValues;
                    // all: hidden unless the target's list contains every relation value. A
                    // non-list answer never changes the flag from true, so the option shows.
                    if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.all)) {// 包含所有
                        currentValueContainsRelationValues = true;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues &&
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            }
                        }
                        hidden = !currentValueContainsRelationValues;
                    } else if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.none)) {// 不包含
                        // none: the loop computes whether the list contains every relation value.
                        // The option hides when the target is unanswered, holds an empty list, or
                        // contains all of them, and shows when a list answer lacks at least one. A
                        // non-null String answer leaves the flag true, so the option hides.
                        currentValueContainsRelationValues = true;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues &&
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            }
                        }
                        // 未作答时隐藏
                        hidden = questionnaireCommonBean.currentValue == null
                                || (questionnaireCommonBean.currentValue instanceof List && ((List<String>) questionnaireCommonBean.currentValue).size() == 0)
                                || currentValueContainsRelationValues;
                    } else if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.some)) {// 包含部分
                        // some: shown when at least one relation value matches, either contained
                        // in a list answer or equal to a String answer.
                        currentValueContainsRelationValues = false;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues ||
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            } else if (questionnaireCommonBean.currentValue instanceof String) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues ||
                                        value.equals(questionnaireCommonBean.currentValue);
                            }
                        }
                        hidden = !currentValueContainsRelationValues;
                    } else if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.incomplete)) {
                        currentValueContainsRelationValues = false;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues ||
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            }
                        }
                        // 未作答时隐藏
                        hidden = questionnaireCommonBean.currentValue == null
                                || (questionnaireCommonBean.currentValue instanceof List && ((List<String>) questionnaireCommonBean.currentValue).size() == 0)
                                || currentValueContainsRelationValues;
                    }
                }
            } else if (!TextUtils.isEmpty(optionRelation.relationRowId)) {// 关联子级问卷项
                // 没有关联问题
                MatrixScaleQuestionBean matrixScaleQuestionBean = null;
                // Row relation: takes the first matrix scale question on pages up to the current
                // one that owns a row with relationRowId.
                for (QuestionnaireCommonBean temp : getAllQuestionsFromCurrentPage()) {
                    if (!isNotNeedDealWithQuestionType(temp.questionType) &&
                            temp.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale) &&
                            temp instanceof MatrixScaleQuestionBean) {
                        boolean isFind = false;
                        for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) temp).rows) {
                            if (row.id.equals(optionRelation.relationRowId)) {
                                isFind = true;
                                break;
                            }
                        }
                        if (isFind) {
                            matrixScaleQuestionBean = (MatrixScaleQuestionBean) temp;
                            break;
                        }
                    }
                }
                if (matrixScaleQuestionBean == null) return false;
                MatrixScaleQuestionBean.Rows targetRow = null;
                // 找到了这个 MatrixScaleQuestionBean
                for (MatrixScaleQuestionBean.Rows row : matrixScaleQuestionBean.rows) {
                    if (row.id.equals(optionRelation.relationRowId)) {
                        targetRow = row;
                        break;
                    }
                }
                if (targetRow != null) {// relationValues 是否包含 targetRow 的 值
                    // Shown only when the row's chosen column id is one of relationValues; an
                    // unanswered row, whose value is null, hides the option unless null itself is
                    // listed.
                    hidden = !Arrays.asList(optionRelation.relationValues).contains(targetRow.currentValue);
                }
            }
        }
        return hidden;
    }

    /**
     * Adds one inflated view per visible option of the given list, which is either the whole
     * option list or one group's options; isHidden and relations are checked again here.
     */
    private void addRadioOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, RadioQuestionBean questionBean, int position, List<RadioQuestionBean.Options> newOptions) {
        for (int i = 0; i < newOptions.size(); i++) {
            RadioQuestionBean.Options options = newOptions.get(i);
            if (options.isHidden || isOptionRelationHidden(options)) {
                continue;
            }
            View optionsLayoutView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_radio_button_layout"), null);
            if (radioTypeInitView(optionsLayoutView, options, questionBean, position)) {
                holder.optionsRootLayout.addView(optionsLayoutView);
            }
        }
    }

    /**
     * Adds a title, input and slider per row; weightTypeInitView also registers each input and
     * slider in the per-question maps, in the order rows are added.
     */
    private void addWeightOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, WeightQuestionBean questionBean, int position, List<WeightQuestionBean.Row> newRows) {
        for (int i = 0; i < newRows.size(); i++) {
            WeightQuestionBean.Row row = newRows.get(i);
            View weightOptionsLayout = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_weight_row"), null);
            if (weightTypeInitView(holder.weightTipMsg, weightOptionsLayout, row, questionBean, position)) {
                holder.optionsRootLayout.addView(weightOptionsLayout);
            }
        }
    }

    /**
     * Binds one weight row. The slider holds the value times 100, so 25.5 sits at progress 2550,
     * and the code treats progress 10000 as a value of 100.
     */
    private boolean weightTypeInitView(TextView tipView, View itemView, WeightQuestionBean.Row row, WeightQuestionBean weightQuestionBean, int position) {
        // 标题
        TextView title = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_weight_row_title"));
        title.setText(Utils.getClickableHtml(row.title, context, null, title.getTextSize(), HTML_IMAGE_SCREEN_PADDING));

        // 输入框
        EditText editText = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_weight_row_edit"));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // A row never written shows an empty field rather than 0, so untouched rows look blank.
        if (row.isWritten) {
            editText.setText(Utils.formatNumber(row.value));
        } else {
            editText.setText("");
        }

        // 进度条
        SeekBar seekBar = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_weight_row_seekbar"));
        Bitmap bitmap = Utils.createThumbImage(40, 40);
        seekBar.setThumb(new BitmapDrawable(context.getResources(), bitmap));
        // Progress is restored before the listener is attached, so restoring it does not run the
        // auto-fill below.
        seekBar.setProgress(Math.round(row.value * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // 修改当前进度条对应的编辑框：来自用户操作时更新内容并标记为已填写，否则仅在已填写时更新
                if (fromUser) {
                    editText.setText(Utils.formatNumber(progress / 100f));
                    row.value = progress / 100f;
                    row.isWritten = true;
                } else if (row.isWritten) {
                    editText.setText(Utils.formatNumber(progress / 100f));
                    row.value = progress / 100f;
                }
                // 拖动的不是最后一个进度条时，根据其余各项的已填值自动设置最后一项的value和progress
                ArrayList<SeekBar> weightSeekBarList = weightSeekBarListMap.get(weightQuestionBean.id);// 所有的进度条Bean

                // Auto-fill runs only when the moved slider is not the last registered one. Every
                // showRow except the last must be written or non-zero; then the last row gets 100
                // minus their total and its slider moves to match. Example: 30 and 45 give the
                // last row 25 and progress 10000 - 7500 = 2500; a total of 100 or more sets it to
                // 0. That programmatic move runs this listener for the last slider with fromUser
                // false, and being last it does not auto-fill again.
                if (weightSeekBarList != null && seekBar != weightSeekBarList.get(weightSeekBarList.size() - 1)) {
                    boolean flag = true;
                    float totalValue = 0;
                    for (int i = 0; i < weightQuestionBean.showRows.size() - 1; i++) {
                        // 如果包含未填值的项，则不进行赋值
                        float value = weightQuestionBean.showRows.get(i).value;
                        if (value == 0 && !weightQuestionBean.showRows.get(i).isWritten) {
                            flag = false;
                            break;
                        }
                        totalValue += value;// 获取所有的已填值
                    }
                    WeightQuestionBean.Row lastRow = weightQuestionBean.showRows.get(weightQuestionBean.showRows.size() - 1);
                    if (flag && totalValue < 100) {
                        lastRow.value = (100 - totalValue);
                        lastRow.isWritten = true;
                        weightSeekBarList.get(weightSeekBarList.size() - 1).setProgress((10000 - Math.round(totalValue * 100)));
                    } else if (flag) {
                        lastRow.value = 0;
                        lastRow.isWritten = true;
                        weightSeekBarList.get(weightSeekBarList.size() - 1).setProgress(0);
                    }
                }

                // The tip total is summed from the text in every registered input, not from row
                // values, with empty inputs counted as 0; above 100 the modify wording is used.
                ArrayList<EditText> editTextList = weightEditTextListMap.get(weightQuestionBean.id);// 所有的编辑框Bean
                // 计算总分
                float totalScore = 0.0f;
                if (editTextList != null) {
                    for (int i = 0; i < editTextList.size(); i++) {
                        String temp = editTextList.get(i).getText().toString();
                        if (!temp.isEmpty()) {
                            totalScore += Float.parseFloat(temp);
                        } else {
                            totalScore += 0;
                        }
                    }
                }
                String tipFormat = ResourceUtil.getString(context, totalScore > 100 ? "tgs_aics_questionnaire_weight_modify_tip" : "tgs_aics_questionnaire_weight_tip");
                // The tip resource holds a "%d" placeholder; it is swapped for "%s" so a decimal
                // score fits, and the score's characters are colored red. Example: a format such
                // as "Total %d" with score "75" gives "Total 75" with characters 6 to 8 in red.
                int startIndex = tipFormat.indexOf("%d");
                String scoreText = Utils.formatNumber(totalScore);
                int endIndex = scoreText.length() + startIndex;
                String temp = String.format(tipFormat.replace("%d", "%s"), scoreText);
                tipView.setText(Utils.getColoredText(temp, startIndex, endIndex, Color.RED));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Touching the slider drops focus from the input and hides the keyboard, so the
                // text watcher does not compete with the slider.
                editText.clearFocus();
                Utils.hideKeyboard(context, editText);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, final int start, int before, int count) {
                // Rewrites non-conforming input in place. The watcher is detached around setText
                // so the rewrite does not re-enter it, and the cursor is moved to the end either
                // way.
                if (s == null) {
                    return;
                }
                String text = s.toString();
                if (!text.isEmpty()) {
                    String processedText = enforceDecimalRules(text);
                    // 只有当文本发生变化时才更新，避免无限循环
                    if (!processedText.equals(text)) {
                        editText.removeTextChangedListener(this);
                        editText.setText(processedText);
                        editText.setSelection(processedText.length()); // 将光标移动到末尾
                        editText.addTextChangedListener(this);
                    }
                    editText.setSelection(processedText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text that enforceDecimalRules leaves unchanged updates the row. A number
                // from 0 to 100 moves the slider to round(v * 100) and becomes the value; a larger
                // one is replaced by "100" and a negative one by "0", with focus and keyboard
                // dropped. Text that cannot be parsed, such as "." or "-", is cleared. Empty text
                // marks the row unwritten and resets value and slider to 0.
                String inputText = s.toString();
                String processedText = enforceDecimalRules(inputText);
                if (!processedText.equals(inputText)) {
                    return;
                }
                if (!inputText.isEmpty()) {
                    row.isWritten = true;
                    try {
                        float v = Float.parseFloat(inputText);
                        if (v >= 0 && v <= 100) {
                            seekBar.setProgress(Math.round(v * 100));
                            row.value = v;
                        } else {
                            editText.setText(v > 100 ? "100" : "0");
                            editText.clearFocus();
                            Utils.hideKeyboard(context, editText);
                        }
                    } catch (Exception ignored) {
                        editText.setText("");
                    }

                } else {
                    row.isWritten = false;
                    seekBar.setProgress(0);
                    row.value = 0;
                }
            }

            // Each call applies at most one of the first two fixes and returns at once. Examples:
            // "1.2.3" becomes "1.2", "05" becomes "0.", "3.14159" becomes "3.14", while "0" and
            // "0.5" pass unchanged.
            private String enforceDecimalRules(String input) {
                // 1. 确保只有一个小数点
                if (input.indexOf('.') != input.lastIndexOf('.')) {
                    // 如果有多个小数点，则截去最后一个小数点及其之后的内容
                    return input.substring(0, input.lastIndexOf('.'));
                }

                // 2. 如果输入的第一个字符是0，第二个字符不是小数点，则替换为"0."
                if (input.startsWith("0") && input.length() > 1 && input.charAt(1) != '.') {
                    return "0.";
                }

                // 3. 限制小数点后最多两位
                if (input.contains(".")) {
                    String[] parts = input.split("\\.");
                    if (parts.length > 1 && parts[1].length() > 2) {
                        input = parts[0] + "." + parts[1].substring(0, 2);
                    }
                }

                return input;
            }
        });
        // Registration happens after the listeners are set; weightOnBindViewHolder put fresh empty
        // lists in the maps for this bind, so sums and auto-fill only see this bind's views.
        ArrayList<EditText> weightEditTextList = weightEditTextListMap.get(weightQuestionBean.id);
        if (weightEditTextList != null) {
            weightEditTextList.add(editText);
        }

        ArrayList<SeekBar> weightSeekBarList = weightSeekBarListMap.get(weightQuestionBean.id);
        if (weightSeekBarList != null) {
            weightSeekBarList.add(seekBar);
        }

        return true;
    }

    /**
     * Builds the matrix radio grid inside a horizontal scroller: a header of titles, then one line
     * of radio buttons per row. With optionsLayout "vertical" the grid is transposed, so lines are
     * columns and buttons run across rows. Header cells and buttons share one width so they line
     * up.
     */
    private void addMatrixRadioOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, MatrixRadioQuestionBean matrixRadioQuestionBean, int position) {
        boolean transposeFlag = matrixRadioQuestionBean.optionsLayout.equals("vertical");
        List<MatrixRadioQuestionBean.Row> rows = matrixRadioQuestionBean.rows;
        HashMap<Integer, Integer> groupStartRows = new HashMap<>();
        // 如果存在多组数据且不需要转置，则将他们拼接成一组数据
        if (matrixRadioQuestionBean.optionGroups != null && !matrixRadioQuestionBean.optionGroups.isEmpty() && !transposeFlag) {
            rows.clear();
            int index = 0;
            for (MatrixRadioQuestionBean.OptionGroup optionGroup : matrixRadioQuestionBean.optionGroups) {
                groupStartRows.put(rows.size(), index);
                rows.addAll(optionGroup.rows);
                index++;
            }
        }
        // The scroller is looked up inside optionsRootLayout and its centre layout emptied, so a
        // rebind does not duplicate lines.
        HorizontalScrollView horizontalScrollView = holder.optionsRootLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_options_root_layout_scroll"));
        LinearLayout horizontalScrollViewCenterLayout = horizontalScrollView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_root_layout_scroll_center"));
        horizontalScrollViewCenterLayout.removeAllViews();
        if (rows.isEmpty()) {
            return;
        }
        // 标题行
        LinearLayout rootLayout = (LinearLayout) View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_raido_title"), null);
        rootLayout.removeAllViews();

        // The width comes from QuestionnaireActivity's list, so context must be that activity.
        // Cell width = max((list width - dp2px(40)) / count, 200). Example: 1000 px with dp2px(40)
        // = 120 and 4 columns gives 220; with 6 columns 146 rises to 200 and the grid scrolls
        // sideways.
        int measuredWidth = ((QuestionnaireActivity) context).questionnaireRecyclerView.getWidth();
        int margin4Operation = Utils.dp2px(40);
        int itemCount = rows.size();
        int columnCount = matrixRadioQuestionBean.columns.size();
        List<List<RadioButton>> allOptionRadioButtonList = new ArrayList<>();
        List<LinearLayout> allOptionsLayout = new ArrayList<>();
        // Transposing swaps the counts: lines come from columns and the cells of each line from
        // rows.
        if (transposeFlag) {
            itemCount = matrixRadioQuestionBean.columns.size();
            columnCount = rows.size();
        }
        int itemWidth = Math.max((measuredWidth - margin4Operation) / columnCount, 200);
        for (int i = 0; i < columnCount; i++) {
            TextView textView = new TextView(context);
            if (!transposeFlag) {
                textView.setText(Utils.getClickableHtml(matrixRadioQuestionBean.columns.get(i).title, context, null, textView.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            } else {
                textView.setText(Utils.getClickableHtml(rows.get(i).title, context, null, textView.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            rootLayout.addView(textView);
        }
        horizontalScrollViewCenterLayout.addView(rootLayout);
        // ADD SUB LAYOUT
        for (int i = 0; i < itemCount; i++) {
            if (!groupStartRows.isEmpty() && groupStartRows.containsKey(i)) {
                Integer groupIndex = groupStartRows.get(i);
                if (groupIndex != null && groupIndex < matrixRadioQuestionBean.optionGroups.size()) {
                    String groupName = matrixRadioQuestionBean.optionGroups.get(groupIndex).name;
                    if (!TextUtils.isEmpty(groupName)) {
                        View groupNameTextView = buildGroupNameView(groupName);
                        horizontalScrollViewCenterLayout.addView(groupNameTextView);
                    }
                }
            }
            LinearLayout subLayout = (LinearLayout) View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_radio_options"), null);
            TextView subTitleTextView = subLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_radio_options_title"));
            subTitleTextView.setText(Utils.getClickableHtml(!transposeFlag ? rows.get(i).title : matrixRadioQuestionBean.columns.get(i).title, context, null, subTitleTextView.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            LinearLayout linearLayout = subLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_radio_options_layout"));
            linearLayout.removeAllViews();
            for (int j = 0; j < columnCount; j++) {
                // indexI is always the row index and indexJ the column index, whatever the layout;
                // the tag keeps indexI so the click handler knows the row.
                int indexI = transposeFlag ? j : i;
                int indexJ = transposeFlag ? i : j;
                RadioButton radioButton = new RadioButton(context);
                radioButton.setTag(indexI);
                radioButton.setOnClickListener(v -> onMatrixRadioOptionClick(allOptionRadioButtonList, rows, matrixRadioQuestionBean, indexJ, radioButton, position, v));
                // A button starts checked when its column id equals the row's saved column id.
                if (matrixRadioQuestionBean.columns.get(indexJ).id.equals(rows.get(indexI).currentValue)) {
                    radioButton.setChecked(true);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                radioButton.setLayoutParams(layoutParams);
                radioButton.setPadding(0, Utils.dp(context, 5), 0, Utils.dp(context, 10));
                // Text size 0 and a transparent button drawable leave the selector drawn above as
                // the only visible mark.
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
                Drawable drawable = ResourceUtil.getDrawable(context, "tgs_aics_questionnaire_radio_selector");
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                radioButton.setButtonDrawable(android.R.color.transparent);

                linearLayout.addView(radioButton);
                // Buttons are collected per row index, in column order, so the click handler can
                // uncheck a whole row. In transposed mode every row's list is started while the
                // first line is built and extended by later lines.
                if (allOptionRadioButtonList.size() <= indexI) {
                    List<RadioButton> radioButtonList = new ArrayList<>();
                    radioButtonList.add(radioButton);
                    allOptionRadioButtonList.add(radioButtonList);
                } else {
                    allOptionRadioButtonList.get(indexI).add(radioButton);
                }
            }
            allOptionsLayout.add(subLayout);
            horizontalScrollViewCenterLayout.addView(subLayout);
        }
        // After 100 ms, when the bean's requireFormNotWriteRowIndex and
        // requireFormNotWriteColumnIndex are both >= 0, the list scrolls to that line, the
        // scroller moves to column index times cell width, and 100 ms later that button is
        // clicked, which reopens its form popup.
        holder.itemView.postDelayed(()->{
            if (matrixRadioQuestionBean.requireFormNotWriteRowIndex >= 0 && matrixRadioQuestionBean.requireFormNotWriteColumnIndex >= 0) {
                int top = allOptionsLayout.get(matrixRadioQuestionBean.requireFormNotWriteRowIndex).getTop();
                ((QuestionnaireActivity) context).questionnaireRecyclerView.smoothScrollBy(0, top);
                RadioButton showFormRadioButton = allOptionRadioButtonList.get(matrixRadioQuestionBean.requireFormNotWriteRowIndex).get(matrixRadioQuestionBean.requireFormNotWriteColumnIndex);
                horizontalScrollView.smoothScrollTo(matrixRadioQuestionBean.requireFormNotWriteColumnIndex * itemWidth, 0);
                showFormRadioButton.postDelayed(showFormRadioButton::callOnClick, 100);
            }

        },100);
    }

    // 矩阵单选项点击：同一行只保留当前选中项，并按需弹出附加表单
    void onMatrixRadioOptionClick(List<List<RadioButton>> allOptionRadioButtonList, List<MatrixRadioQuestionBean.Row> rows, MatrixRadioQuestionBean matrixRadioQuestionBean, int indexJ, RadioButton radioButton, int position, View v) {
        // The buttons of a row sit in plain LinearLayouts, not one RadioGroup, so every button of
        // the row is unchecked by hand before the clicked one is checked and its column id stored.
        int indexI = (int) v.getTag();
        for (int i = 0; i < allOptionRadioButtonList.get(indexI).size(); i++) {
            allOptionRadioButtonList.get(indexI).get(i).setChecked(false);
        }
        rows.get(indexI).currentValue = matrixRadioQuestionBean.columns.get(indexJ).id;
        ((RadioButton) v).setChecked(true);

        MatrixRadioQuestionBean.OptionForm optionForm = matrixRadioQuestionBean.columns.get(indexJ).optionForm;
        // A column with an option form opens a popup below the button, prefilled with any text the
        // row saved for that column.
        if (optionForm != null) {
            HashMap<String, String> currentFormValue = rows.get(indexI).currentFormValue;
            showMatrixRadioPopupEditText(radioButton, optionForm, currentFormValue != null ? currentFormValue.get(matrixRadioQuestionBean.columns.get(indexJ).id) : "", matrixRadioQuestionBean.columns.get(indexJ).id, rows.get(indexI));
        }
        // isCanSubmit refreshes the error state; the two indices are reset to -1 so the delayed
        // auto-click does not fire again after the coming rebind.
        matrixRadioQuestionBean.isCanSubmit(context);
        matrixRadioQuestionBean.requireFormNotWriteRowIndex = -1;
        matrixRadioQuestionBean.requireFormNotWriteColumnIndex = -1;
        notifyDataChanged(position);
    }


    /**
     * Same layout as addMatrixRadioOptionLayout, but with CheckBoxes and a row value that is an
     * ArrayList of column ids.
     */
    private void addMatrixCheckBoxOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, MatrixRadioQuestionBean matrixRadioQuestionBean, int position) {
        boolean transposeFlag = matrixRadioQuestionBean.optionsLayout.equals("vertical");
        List<MatrixRadioQuestionBean.Row> rows = matrixRadioQuestionBean.rows;
        HashMap<Integer, Integer> groupStartRows = new HashMap<>();
        if (matrixRadioQuestionBean.optionGroups != null && !matrixRadioQuestionBean.optionGroups.isEmpty() && !transposeFlag) {
            rows.clear();
            int index = 0;
            for (MatrixRadioQuestionBean.OptionGroup optionGroup : matrixRadioQuestionBean.optionGroups) {
                groupStartRows.put(rows.size(), index);
                rows.addAll(optionGroup.rows);
                index++;
            }
        }
        HorizontalScrollView horizontalScrollView = holder.optionsRootLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_options_root_layout_scroll"));
        LinearLayout horizontalScrollViewCenterLayout = horizontalScrollView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_root_layout_scroll_center"));
        horizontalScrollViewCenterLayout.removeAllViews();
        // 标题行
        LinearLayout rootLayout = (LinearLayout) View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_raido_title"), null);
        rootLayout.removeAllViews();
        // With no rows the header is never added and the scroller stays empty.
        if (rows.isEmpty()) {
            return;
        }
        int measuredWidth = ((QuestionnaireActivity) context).questionnaireRecyclerView.getWidth();
        int margin4Operation = Utils.dp2px(40);
        int itemCount = rows.size();
        int columnCount = matrixRadioQuestionBean.columns.size();
        List<List<CheckBox>> allOptionCheckBoxList = new ArrayList<>();
        List<LinearLayout> allOptionsLayout = new ArrayList<>();
        if (transposeFlag) {
            itemCount = matrixRadioQuestionBean.columns.size();
            columnCount = rows.size();
        }
        int itemWidth = Math.max((measuredWidth - margin4Operation) / columnCount, 200);
        for (int i = 0; i < columnCount; i++) {
            TextView textView = new TextView(context);
            if (!transposeFlag) {
                textView.setText(Utils.getClickableHtml(matrixRadioQuestionBean.columns.get(i).title, context, null, textView.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            } else {
                textView.setText(Utils.getClickableHtml(rows.get(i).title, context, null, textView.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            rootLayout.addView(textView);
        }
        horizontalScrollViewCenterLayout.addView(rootLayout);
        // ADD SUB LAYOUT
        for (int i = 0; i < itemCount; i++) {
            if (!groupStartRows.isEmpty() && groupStartRows.containsKey(i)) {
                Integer groupIndex = groupStartRows.get(i);
                if (groupIndex != null && groupIndex < matrixRadioQuestionBean.optionGroups.size()) {
                    String groupName = matrixRadioQuestionBean.optionGroups.get(groupIndex).name;
                    if (!TextUtils.isEmpty(groupName)) {
                        View groupNameTextView = buildGroupNameView(groupName);
                        horizontalScrollViewCenterLayout.addView(groupNameTextView);
                    }
                }
            }
            LinearLayout subLayout = (LinearLayout) View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_radio_options"), null);
            TextView subTitleTextView = subLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_radio_options_title"));
            subTitleTextView.setText(Utils.getClickableHtml(!transposeFlag ? rows.get(i).title : matrixRadioQuestionBean.columns.get(i).title, context, null, subTitleTextView.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            LinearLayout linearLayout = subLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_radio_options_layout"));
            for (int j = 0; j < columnCount; j++) {
                int indexI = transposeFlag ? j : i;
                int indexJ = transposeFlag ? i : j;
                CheckBox checkBox = new CheckBox(context);
                checkBox.setTag(indexI);
                checkBox.setOnClickListener(v -> onMatrixCheckBoxOptionClick(rows, matrixRadioQuestionBean, indexJ, allOptionCheckBoxList, checkBox, position, v));

                // A box starts checked when its column id is in the row's list; a row never
                // answered has a null list and starts unchecked.
                ArrayList<String> currentValue = (ArrayList<String>) rows.get(indexI).currentValue;
                if (currentValue != null) {
                    if (currentValue.contains(matrixRadioQuestionBean.columns.get(indexJ).id)) {
                        checkBox.setChecked(true);
                    }
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                checkBox.setLayoutParams(layoutParams);
                checkBox.setPadding(0, Utils.dp(context, 5), 0, Utils.dp(context, 10));
                checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);

                Drawable drawable = ResourceUtil.getDrawable(context, "tgs_aics_questionnaire_checkbox_selector");
                checkBox.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                checkBox.setButtonDrawable(android.R.color.transparent);


                linearLayout.addView(checkBox);
                if (allOptionCheckBoxList.size() <= indexI) {
                    List<CheckBox> checkBoxList = new ArrayList<>();
                    checkBoxList.add(checkBox);
                    allOptionCheckBoxList.add(checkBoxList);
                } else {
                    allOptionCheckBoxList.get(indexI).add(checkBox);
                }
            }
            allOptionsLayout.add(subLayout);
            horizontalScrollViewCenterLayout.addView(subLayout);
        }
        holder.itemView.postDelayed(()->{
            if (matrixRadioQuestionBean.requireFormNotWriteRowIndex >= 0 && matrixRadioQuestionBean.requireFormNotWriteColumnIndex >= 0) {
                int top = allOptionsLayout.get(matrixRadioQuestionBean.requireFormNotWriteRowIndex).getTop();
                ((QuestionnaireActivity) context).questionnaireRecyclerView.smoothScrollBy(0, top);
                CheckBox showFormCheckBox = allOptionCheckBoxList.get(matrixRadioQuestionBean.requireFormNotWriteRowIndex).get(matrixRadioQuestionBean.requireFormNotWriteColumnIndex);
                horizontalScrollView.smoothScrollTo(matrixRadioQuestionBean.requireFormNotWriteColumnIndex * itemWidth, 0);
                showFormCheckBox.postDelayed(showFormCheckBox::callOnClick, 100);
            }
        },100);
    }

    /**
     * Click handler for a checkbox cell of a matrix checkbox question: keeps mutually exclusive
     * columns consistent and records the selection on the row.
     */
    @SuppressWarnings("unchecked")
    void onMatrixCheckBoxOptionClick(List rowList, MatrixRadioQuestionBean questionnaireCommonBean, int positionKey, List<List<CheckBox>> checkBoxList, CheckBox otherCheckbox, int questionIndex, View view) {
        boolean isCheckBtn = ((CheckBox) view).isChecked();
        int currentPosition = (int) view.getTag();
        if (isCheckBtn) {
            // A row that was never answered gets its list here.
            if (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue == null) {
                ((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue = new ArrayList<>();
            }
            // Checking a mutually exclusive column unchecks every other box in the row and leaves
            // the list holding only that column. Checking a normal column first unchecks and
            // removes any checked exclusive column. Example: columns A, B and exclusive N with row
            // [A, B]; checking N gives [N], then checking A gives [A].
            if (questionnaireCommonBean.columns.get(positionKey).optionMutex) {
                for (int i = 0; i < checkBoxList.get(currentPosition).size(); i++) {
                    if (i != positionKey) {
                        checkBoxList.get(currentPosition).get(i).setChecked(false);
                        ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).clear();
                    }
                }
                ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).add(questionnaireCommonBean.columns.get(positionKey).id);
            } else {
                for (int i = 0; i < checkBoxList.get(currentPosition).size(); i++) {
                    if (checkBoxList.get(currentPosition).get(i).isChecked()) {
                        if (questionnaireCommonBean.columns.get(i).optionMutex) {
                            checkBoxList.get(currentPosition).get(i).setChecked(false);
                            ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).remove(questionnaireCommonBean.columns.get(i).id);
                        }
                    }
                }
                ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).add(questionnaireCommonBean.columns.get(positionKey).id);
            }
            // A checked column carrying an option form opens the popup, prefilled from the row's
            // saved text for that column.
            if (questionnaireCommonBean.columns.get(positionKey).optionForm != null) {
                HashMap<String, String> currentFormValueMap = ((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentFormValue;
                String currentFormValue = "";
                if (currentFormValueMap != null) {
                    currentFormValue = currentFormValueMap.get(questionnaireCommonBean.columns.get(positionKey).id);
                }
                showMatrixRadioPopupEditText(otherCheckbox, questionnaireCommonBean.columns.get(positionKey).optionForm, currentFormValue, questionnaireCommonBean.columns.get(positionKey).id, (MatrixRadioQuestionBean.Row) rowList.get(currentPosition));
            }
        } else {
            ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).remove(questionnaireCommonBean.columns.get(positionKey).id);
        }
        // Same follow-up as the radio handler: refresh the error state, clear the auto-click
        // indices and rebind from this question down.
        questionnaireCommonBean.isCanSubmit(context);
        questionnaireCommonBean.requireFormNotWriteRowIndex = -1;
        questionnaireCommonBean.requireFormNotWriteColumnIndex = -1;
        notifyDataChanged(questionIndex);
    }


    /**
     * Full-width light grey band with small grey text naming an option group; used by choice,
     * matrix and weight questions.
     */
    private TextView buildGroupNameView(String name) {
        TextView txtGroupName = new TextView(context);
        txtGroupName.setText(name);
        txtGroupName.setBackgroundColor(Color.parseColor("#e8e8e8"));
        txtGroupName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        txtGroupName.setPadding(Utils.dp2px(10), Utils.dp2px(5), Utils.dp2px(10), Utils.dp2px(5));
        txtGroupName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        txtGroupName.setTextColor(Color.parseColor("#808080"));
        return txtGroupName;
    }


    /**
     * With an option quote enabled, options are replaced by the options chosen in the quoted
     * questions. With groups, each group's options follow in group order, with a name band only
     * when showGroupName is set and the name is not empty. radioOptionGroupsLogic wraps each
     * ungrouped option in its own nameless group, so those render without a band.
     */
    private void radioOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean questionnaireCommonBean, int questionPosition) {

        RadioQuestionBean radioQuestionBean = (RadioQuestionBean) questionnaireCommonBean;

        if (radioQuestionBean.optionQuote != null && radioQuestionBean.optionQuote.isEnabled) {
            radioQuestionBean.options = getRadioQuoteOptions(radioQuestionBean.optionQuote);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }

        if (radioQuestionBean.optionGroups != null && radioQuestionBean.optionGroups.size() > 0) {
            holder.optionsRootLayout.removeAllViews();
            for (RadioQuestionBean.OptionGroup optionGroup : radioQuestionBean.optionGroups) {
                if (radioQuestionBean.optionGroupsSetting.showGroupName && !TextUtils.isEmpty(optionGroup.name)) {
                    TextView txtGroupName = buildGroupNameView(optionGroup.name);
                    holder.optionsRootLayout.addView(txtGroupName);
                }
                addRadioOptionLayout(holder, radioQuestionBean, questionPosition, optionGroup.options);
            }

        } else if (radioQuestionBean.options != null && radioQuestionBean.options.size() > 0) {
            holder.optionsRootLayout.removeAllViews();
            addRadioOptionLayout(holder, radioQuestionBean, questionPosition, radioQuestionBean.options);
        } else {
            holder.optionsRootLayout.removeAllViews();
        }

    }


    /**
     * Builds matrix scale rows from the options chosen in quoted checkbox or sort questions on
     * pages up to the current one, in page order and then option order. Each row keeps its earlier
     * answer by looking up its id in currentValueStatus. A quoted question whose answer is an
     * empty list clears every row gathered so far, including those from earlier quoted questions;
     * one whose answer is not a list adds nothing.
     */
    private List<MatrixScaleQuestionBean.Rows> getQuoteRows(MatrixScaleQuestionBean.RowQuote rowQuote, Map<String, String> currentValueStatus) {
        List<MatrixScaleQuestionBean.Rows> choiceQuestionBeans = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();
        if (rowQuote.isEnabled && rowQuote.quoteTopicIds != null && rowQuote.quoteTopicIds.length > 0) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                if (Arrays.asList(rowQuote.quoteTopicIds).contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                MatrixScaleQuestionBean.Rows rows = new MatrixScaleQuestionBean.Rows();
                                rows.id = checkBoxOptions.id;
                                rows.title = checkBoxOptions.label;
                                rows.currentValue = currentValueStatus.get(rows.id);
                                choiceQuestionBeans.add(rows);
                            }

                        } else {
                            choiceQuestionBeans.clear();
                            break;
                        }
                    }
                }
            } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                for (SortQuestionBean.SortOptions sortOptions : sortQuestionBean.options) {

                    if (sortQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) sortQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(sortOptions.id)) {
                                MatrixScaleQuestionBean.Rows rows = new MatrixScaleQuestionBean.Rows();
                                rows.id = sortOptions.id;
                                rows.title = sortOptions.label;
                                rows.currentValue = currentValueStatus.get(rows.id);
                                choiceQuestionBeans.add(rows);
                            }

                        } else {
                            choiceQuestionBeans.clear();
                            break;
                        }
                    }


                }
            }

        }

        return choiceQuestionBeans;
    }

    /**
     * Same selection rules as getQuoteRows, but the options added are the quoted questions' own
     * option objects, not copies, so fields such as optionForm are shared with those questions.
     */
    private List<RadioQuestionBean.Options> getRadioQuoteOptions(RadioQuestionBean.OptionQuote optionQuote) {
        List<RadioQuestionBean.Options> sourceOption = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();

        if (optionQuote.isEnabled && optionQuote.quoteTopicIds != null && optionQuote.quoteTopicIds.length > 0) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                if (Arrays.asList(optionQuote.quoteTopicIds).contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                sourceOption.add(checkBoxOptions);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                for (SortQuestionBean.SortOptions sortOptions : sortQuestionBean.options) {

                    if (sortQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) sortQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(sortOptions.id)) {
                                sourceOption.add(sortOptions);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            }
        }

        return sourceOption;
    }

    /**
     * Weight rows for the options chosen in quoted questions. For a checkbox source an existing
     * show row with the same id is reused, keeping its entered value across rebinds; otherwise a
     * new row with only title and id is made. Rows for a sort source are always new. An empty list
     * answer clears what was gathered.
     */
    private List<WeightQuestionBean.Row> getWeightQuoteOptions(WeightQuestionBean.RowsQuote weightQuestionBean, WeightQuestionBean currentWeightQuestionBean) {
        List<WeightQuestionBean.Row> sourceOption = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();
        if (weightQuestionBean.isEnabled && weightQuestionBean.quoteTopicIds != null && !weightQuestionBean.quoteTopicIds.isEmpty()) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                if (weightQuestionBean.quoteTopicIds.contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                loop:
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                for (WeightQuestionBean.Row dragRow : currentWeightQuestionBean.showRows) {
                                    if (dragRow.id.equals(checkBoxOptions.id)) {
                                        sourceOption.add(dragRow);
                                        // continue loop moves straight to the next option once an
                                        // existing row is reused, skipping the new-row code.
                                        continue loop;
                                    }
                                }
                                WeightQuestionBean.Row row = new WeightQuestionBean.Row();
                                row.title = checkBoxOptions.label;
                                row.id = checkBoxOptions.id;
                                sourceOption.add(row);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                for (SortQuestionBean.SortOptions sortOptions : sortQuestionBean.options) {

                    if (sortQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) sortQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(sortOptions.id)) {
                                WeightQuestionBean.Row row = new WeightQuestionBean.Row();
                                row.title = sortOptions.label;
                                row.id = sortOptions.id;
                                sourceOption.add(row);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            }
        }

        return sourceOption;
    }

    /**
     * Like getWeightQuoteOptions, but checkbox and sort sources both reuse an existing row with
     * the same id from rows, keeping its selection and form text.
     */
    private List<MatrixRadioQuestionBean.Row> getMatrixRadioQuoteOptions(MatrixRadioQuestionBean.RowsQuote weightQuestionBean, MatrixRadioQuestionBean currentMatrixRadioQuestionBean) {
        List<MatrixRadioQuestionBean.Row> sourceOption = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();
        if (weightQuestionBean.isEnabled && weightQuestionBean.quoteTopicIds != null && !weightQuestionBean.quoteTopicIds.isEmpty()) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                if (weightQuestionBean.quoteTopicIds.contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                loop:
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                for (MatrixRadioQuestionBean.Row dragRow : currentMatrixRadioQuestionBean.rows) {
                                    if (dragRow.id.equals(checkBoxOptions.id)) {
                                        sourceOption.add(dragRow);
                                        continue loop;
                                    }
                                }
                                MatrixRadioQuestionBean.Row row = new MatrixRadioQuestionBean.Row();
                                row.title = checkBoxOptions.label;
                                row.id = checkBoxOptions.id;
                                sourceOption.add(row);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                loop:
                for (SortQuestionBean.SortOptions sortOptions : sortQuestionBean.options) {

                    if (sortQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) sortQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(sortOptions.id)) {
                                for (MatrixRadioQuestionBean.Row dragRow : currentMatrixRadioQuestionBean.rows) {
                                    if (dragRow.id.equals(sortOptions.id)) {
                                        sourceOption.add(dragRow);
                                        continue loop;
                                    }
                                }
                                MatrixRadioQuestionBean.Row row = new MatrixRadioQuestionBean.Row();
                                row.title = sortOptions.label;
                                row.id = sortOptions.id;
                                sourceOption.add(row);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            }
        }

        return sourceOption;
    }


    /**
     * Mirrors radioOnBindViewHolder for checkbox and scoreCheckbox: quote replacement, then groups
     * with optional name bands, the flat option list, or nothing.
     */
    private void checkboxOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean questionnaireCommonBean, int questionPosition) {
        CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
        if (checkboxQuestionBean.optionQuote != null && checkboxQuestionBean.optionQuote.isEnabled) {
            checkboxQuestionBean.options = getCheckboxQuoteOptions(checkboxQuestionBean.optionQuote);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        if (checkboxQuestionBean.optionGroups != null && checkboxQuestionBean.optionGroups.size() > 0) {
            holder.optionsRootLayout.removeAllViews();
            for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : checkboxQuestionBean.optionGroups) {
                if (checkboxQuestionBean.optionGroupsSetting.showGroupName && !TextUtils.isEmpty(optionGroup.name)) {
                    TextView txtGroupName = buildGroupNameView(optionGroup.name);
                    holder.optionsRootLayout.addView(txtGroupName);
                }
                addCheckboxOptionLayout(holder, checkboxQuestionBean, questionPosition, optionGroup.options);
            }
        } else if (checkboxQuestionBean.options != null && checkboxQuestionBean.options.size() > 0) {
            holder.optionsRootLayout.removeAllViews();
            addCheckboxOptionLayout(holder, checkboxQuestionBean, questionPosition, checkboxQuestionBean.options);
        } else {
            holder.optionsRootLayout.removeAllViews();
        }
    }


    /**
     * Skips options hidden outright or by relation, then adds one view per remaining option.
     */
    private void addCheckboxOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, CheckboxQuestionBean checkboxQuestionBean, int questionPosition, List<CheckboxQuestionBean.CheckBoxOptions> options) {
        for (int i = 0; i < options.size(); i++) {
            CheckboxQuestionBean.CheckBoxOptions checkBoxOptions = options.get(i);
            if (!checkBoxOptions.isHidden && !isOptionRelationHidden(checkBoxOptions)) {
                View view = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_checkbox_layout"), null);
                boolean isShow = checkboxTypeInitView(view, checkBoxOptions, checkboxQuestionBean, questionPosition);
                if (isShow) {
                    holder.optionsRootLayout.addView(view);
                }
            }
        }
    }


    /**
     * Options from quoted checkbox questions are added as the same objects; options from quoted
     * sort questions are copied into new checkbox options carrying only label and id. An empty
     * list answer clears what was gathered.
     */
    private List<CheckboxQuestionBean.CheckBoxOptions> getCheckboxQuoteOptions(RadioQuestionBean.OptionQuote optionQuote) {
        List<CheckboxQuestionBean.CheckBoxOptions> sourceOption = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();
        if (optionQuote.isEnabled && optionQuote.quoteTopicIds != null && optionQuote.quoteTopicIds.length > 0) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                if (Arrays.asList(optionQuote.quoteTopicIds).contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                sourceOption.add(checkBoxOptions);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                for (SortQuestionBean.SortOptions sortOptions : sortQuestionBean.options) {

                    if (sortQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) sortQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(sortOptions.id)) {
                                CheckboxQuestionBean.CheckBoxOptions options = new CheckboxQuestionBean.CheckBoxOptions();
                                options.label = sortOptions.label;
                                options.id = sortOptions.id;
                                sourceOption.add(options);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }


                }
            }


        }

        return sourceOption;
    }

    /**
     * Always returns new sort options holding only label and id, from either source type, so form
     * settings of the quoted options are not carried over.
     */
    private List<SortQuestionBean.SortOptions> getSortQuoteOptions(RadioQuestionBean.OptionQuote optionQuote) {
        List<SortQuestionBean.SortOptions> sourceOption = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();
        if (optionQuote.isEnabled && optionQuote.quoteTopicIds != null && optionQuote.quoteTopicIds.length > 0) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                if (Arrays.asList(optionQuote.quoteTopicIds).contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                SortQuestionBean.SortOptions options = new SortQuestionBean.SortOptions();
                                options.label = checkBoxOptions.label;
                                options.id = checkBoxOptions.id;
                                sourceOption.add(options);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }
                }
            } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                for (SortQuestionBean.SortOptions sortOptions : sortQuestionBean.options) {

                    if (sortQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) sortQuestionBean.currentValue;
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(sortOptions.id)) {
                                SortQuestionBean.SortOptions options = new SortQuestionBean.SortOptions();
                                options.label = sortOptions.label;
                                options.id = sortOptions.id;
                                sourceOption.add(options);
                            }

                        } else {
                            sourceOption.clear();
                            break;
                        }
                    }


                }
            }

        }

        return sourceOption;
    }

    /**
     * Adds the field to editTextList on every bind so clearAllEditTextFocus can reach it. Typed
     * text reaches currentValue only when focus leaves: gaining focus records the position in
     * mFocusPosition, and losing it while that position still matches saves the text. That is why
     * the page buttons clear focus before validating.
     */
    private void fillBlankOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, int position) {
        editTextList.add(holder.editText);
        FillBlankQuestionBean questionnaireBean = (FillBlankQuestionBean) bean;
        holder.editText.setHint(ResourceUtil.getString(context, "tgs_aics_redemption_placeholder"));
        // An existing answer fills both the field, with the cursor at its end, and the picker
        // text; without one the picker text shows a prompt.
        if (questionnaireBean.currentValue != null) {
            holder.editText.setText(String.valueOf(questionnaireBean.currentValue));
            holder.editText.setSelection(String.valueOf(questionnaireBean.currentValue).length());
            holder.etTextView.setText(String.valueOf(questionnaireBean.currentValue));
        } else {
            holder.editText.setText("");
            holder.etTextView.setText(ResourceUtil.getString(context, "tgs_aics_questionnaire_please_select"));
        }
        // Multi-line only for textarea input.
        if (questionnaireBean.inputType.equals("textarea")) {
            holder.editText.setSingleLine(false);
        } else {
            holder.editText.setSingleLine(true);
        }

        holder.editText.setTag(position);
        holder.editText.setOnFocusChangeListener((view, b) -> {
            int tempPosition = (int) holder.editText.getTag();
            if (b || mFocusPosition != tempPosition) {
                mFocusPosition = tempPosition;
            } else {
                questionnaireBean.currentValue = holder.editText.getText().toString();
            }
        });
        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.editText.setCompoundDrawablePadding(0);
        // Year-month and date answers are picked rather than typed: the EditText is hidden and the
        // TextView opens a picker.
        if (questionnaireBean.inputType.equals("yearMonth") || questionnaireBean.inputType.equals("date")) {
            holder.editText.setVisibility(View.GONE);
            holder.etTextView.setVisibility(View.VISIBLE);
        } else {
            holder.editText.setVisibility(View.VISIBLE);
            holder.etTextView.setVisibility(View.GONE);
        }
        // Input type, icons and height are reset on every bind, because a recycled holder may come
        // from a fill-blank question with another input type; height is 36 dp, or 108 dp for
        // textarea.
        holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        ViewGroup.LayoutParams childLayoutParams = holder.editText.getLayoutParams();
        childLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
        // integer and decimal allow a sign and decimal also a point; email and the phone types add
        // an icon on the left.
        switch (questionnaireBean.inputType) {
            case "textarea":
                holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                childLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, context.getResources().getDisplayMetrics());
                break;
            case "integer":
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "decimal":
                holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                break;
            case "email":
                holder.editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                holder.editText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getMipmap(context, "tgs_aics_icon_email"), null, null, null);
                holder.editText.setCompoundDrawablePadding(10);
                break;
            case "phone":
            case "landline":
            case "phoneOrLandline":
                holder.editText.setInputType(InputType.TYPE_CLASS_PHONE);
                holder.editText.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getMipmap(context, "tgs_aics_icon_phone"), null, null, null);
                holder.editText.setCompoundDrawablePadding(10);
                break;
            case "yearMonth":
            case "date":
                // The picker saves through notifyDataChanged, which rebinds this item so the
                // TextView shows the new value.
                holder.etTextView.setOnClickListener((view) -> {
                    if (questionnaireBean.inputType.equals("yearMonth")) {
                        showDatePickerDialog(questionnaireBean, holder.etTextView, position);
                    } else if (questionnaireBean.inputType.equals("date")) {
                        showDatimePickerDialog(questionnaireBean, holder.etTextView, position);
                    }
                });
                holder.etTextView.setCompoundDrawablesWithIntrinsicBounds(ResourceUtil.getMipmap(context, "tgs_aics_icon_year_month_date"), null, null, null);
                holder.etTextView.setCompoundDrawablePadding(20);
                break;
            default:
                break;
        }
        holder.editText.setLayoutParams(childLayoutParams);
    }

    /**
     * One matrix scale row drawn as a star, thumb or heart bar with one icon per column. With half
     * scores column index j is shown as rating (j + 1) / 2, so j = 6 gives 3.5; otherwise as j +
     * 1.
     */
    private boolean matrixScaleOtherTypeInitView(View thisView, MatrixScaleQuestionBean.Rows rows, int position, MatrixScaleQuestionBean questionnaireBean) {
        if (thisView == null || rows == null) return false;
        String thisScoreDisplayType = questionnaireBean.scoreDisplayType;
        boolean isHalfScore = questionnaireBean.isHalfScore;
        List<MatrixScaleQuestionBean.Columns> thisColumnData = questionnaireBean.columns;

        TextView textview = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_other_title"));
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        // 0x28 is 40, the same value as HTML_IMAGE_SCREEN_PADDING.
        textview.setText(Utils.getClickableHtml(rows.title, context, null, textview.getTextSize(), 0x28));
        textview.setVisibility(TextUtils.isEmpty(rows.title) ? View.GONE : View.VISIBLE);

        final NewBaseRatingBar ratingBar = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_other_rating_bar"));
        if (thisScoreDisplayType.equals("star")) {
            ratingBar.setEmptyDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_star_uncheck"));
            ratingBar.setFilledDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_star_checked"));
        } else if (thisScoreDisplayType.equals("thumb")) {
            ratingBar.setEmptyDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_thumb_uncheck"));
            ratingBar.setFilledDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_thumb_checked"));
        } else if (thisScoreDisplayType.equals("heart")) {
            ratingBar.setEmptyDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_heart_uncheck"));
            ratingBar.setFilledDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_heart_checked"));
        }
        ratingBar.setHalf(isHalfScore);
        ratingBar.setNumStars(thisColumnData.size());
        if (rows.currentValue != null) {
            for (int j = 0; j < thisColumnData.size(); j++) {
                MatrixScaleQuestionBean.Columns column = thisColumnData.get(j);
                if (rows.currentValue.equals(column.id)) {
                    if (isHalfScore) {
                        ratingBar.setRating(((float) (j + 1) / 2));
                        ratingBar.publicFillRatingBar(((float) (j + 1) / 2));
                    } else {
                        ratingBar.setRating(j + 1);
                    }
                    break;
                }
            }
        }
        // A long press opens the half-or-whole popup instead of saving. Otherwise a rating below 1
        // counts as 1 and column (int) rating - 1 is stored, so rating 3.0 stores the third
        // column's id.
        ratingBar.setOnRatingChangeListener((ratingBar1, rating, fromUser, isLongPress) -> {
            if (isLongPress) {
                showPopupWindow(ratingBar, rating, questionnaireBean, position, questionnaireBean.scoreDisplayType, rows);
            } else {
                float realRating = rating < 1 ? 1 : rating;
                rows.currentValue = thisColumnData.get((int) realRating - 1).id;
                questionnaireBean.isCanSubmit(context);
                notifyDataChanged(position);
            }
        });
        return true;
    }

    /**
     * One matrix scale row drawn as an NPS bar labelled with the column scores; progress i stands
     * for column i, so the maximum is the column count - 1. A negative progress clears the row to
     * an empty string. The row title's width is capped at 200 dp in landscape and 80 dp in
     * portrait.
     */
    private boolean matrixScaleNpsTypeInitView(View thisView, MatrixScaleQuestionBean.Rows rows, int position, MatrixScaleQuestionBean questionnaireBean) {
        if (thisView == null || rows == null) return false;
        List<MatrixScaleQuestionBean.Columns> columns = questionnaireBean.columns;
        TextView textview = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_nps_title"));
        textview.setMaxWidth(Utils.dp2px((ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape) ? 200 : 80));
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(Utils.getClickableHtml(rows.title, context, null, textview.getTextSize(), 0x28));
        textview.setVisibility(TextUtils.isEmpty(rows.title) ? View.GONE : View.VISIBLE);
        final NewNpsRatingBar npsRatingBar = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_nps_rating_bar"));
        npsRatingBar.setScoreList(buildScoreList(columns));
        npsRatingBar.setMax(columns.size() - 1);
        if (rows.currentValue != null) {
            for (int i = 0; i < columns.size(); i++) {
                MatrixScaleQuestionBean.Columns column = columns.get(i);
                if (rows.currentValue.equals(column.id)) {
                    npsRatingBar.setProgress(i);
                    break;
                }
            }
        }
        npsRatingBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            if (progress >= 0) {
                rows.currentValue = columns.get(progress).id;
            } else {
                rows.currentValue = "";
            }
            questionnaireBean.isCanSubmit(context);
            notifyDataChanged(position);
        });
        return true;
    }

    /**
     * Column scores as decimal strings in column order, used as the NPS bar labels.
     */
    private List<String> buildScoreList(List<MatrixScaleQuestionBean.Columns> columns) {
        List<String> mScoreList = new ArrayList<>();
        for (MatrixScaleQuestionBean.Columns column : columns) {
            mScoreList.add(Integer.toString(column.score));
        }
        return mScoreList;
    }

    /**
     * Inflates the NPS or the icon-bar layout per row according to scoreDisplayType and adds it
     * only when the init call succeeds.
     */
    private void addMatrixScaleOtherLayout(QuestionnaireRecyclerAdapterViewHolder holder, MatrixScaleQuestionBean questionnaireBean, int position, List<MatrixScaleQuestionBean.Rows> rows) {
        for (MatrixScaleQuestionBean.Rows row : rows) {
            View thisView;
            boolean result;
            if (questionnaireBean.scoreDisplayType.equals("nps")) {
                thisView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_scale_nps"), null);
                result = matrixScaleNpsTypeInitView(thisView, row, position, questionnaireBean);
            } else {
                thisView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_scale_other"), null);
                result = matrixScaleOtherTypeInitView(thisView, row, position, questionnaireBean);
            }
            if (result) {
                holder.optionsRootLayout.addView(thisView);
            }
        }
    }

    /**
     * For each row builds a line of radio buttons, one per column, as direct children of a
     * RadioGroup, so the group keeps one checked. The line also gets columnSize text cells, of
     * which only the first holds the row title. Each button's tag is its column id.
     */
    private void addMatrixScaleRadioLayout(List<MatrixScaleQuestionBean.Rows> rows, int columnSize, List<MatrixScaleQuestionBean.Columns> columns,
                                           MatrixScaleQuestionBean questionnaireBean, int position, LinearLayout contentTitleLayout) {
        for (MatrixScaleQuestionBean.Rows row : rows) {
            View thisView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_scale_radio"), null);//添加布局
            LinearLayout contentDescLayout = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_radio_desc_layout"));
            RadioGroup group = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_radio_group"));
            for (int i = 0; i < columnSize; i++) {
                TextView descItem = new TextView(context);
                descItem.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                descItem.setGravity(Gravity.CENTER_VERTICAL);
                descItem.setMovementMethod(LinkMovementMethod.getInstance());
                if (i == 0) {
                    descItem.setText(Utils.getClickableHtml(row.title, context, null, descItem.getTextSize(), 0x28));
                }
                descItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                descItem.setPadding(Utils.dp(context, 10), Utils.dp(context, 10), Utils.dp(context, 10), Utils.dp(context, 5));
                descItem.setTextColor(context.getResources().getColor(ResourceUtil.getColor(context, "normalBlack")));
                contentDescLayout.addView(descItem);
                RadioButton rb = new RadioButton(context);
                rb.setTag(columns.get(i).id);
                if (columns.get(i).id.equals(row.currentValue)) {
                    rb.setChecked(true);
                }
                // Width 0 with weight 1 splits the line evenly, matching the header cells built
                // the same way in matrixScaleRadioTypeInitView.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER;
                rb.setLayoutParams(params);
                rb.setPadding(0, Utils.dp(context, 5), 0, Utils.dp(context, 10));
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
                rb.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtil.getDrawable(context, "tgs_aics_questionnaire_radio_selector"), null, null);
                rb.setButtonDrawable(android.R.color.transparent);
                group.addView(rb);
            }
            // The RadioGroup reports the newly checked id; that button's tag, the column id, is
            // stored on the row, and the list rebinds from this question down.
            group.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
                RadioButton checkedButton = radioGroup.findViewById(checkedId);
                String isCheckedString = (String) checkedButton.getTag();
                row.currentValue = isCheckedString;
                questionnaireBean.isCanSubmit(context);
                notifyDataChanged(position);
            });
            contentTitleLayout.addView(thisView);
        }
    }

    /**
     * Header of column titles, then the row lines, split into bands when optionGroups exist.
     * matrixScaleOptionGroupsLogic gives ungrouped rows their own nameless groups, so they appear
     * without a band.
     */
    private boolean matrixScaleRadioTypeInitView(View thisView, int position, MatrixScaleQuestionBean questionnaireBean) {
        if (thisView == null) {
            return false;
        }
        List<MatrixScaleQuestionBean.Rows> rows = questionnaireBean.rows;
        List<MatrixScaleQuestionBean.Columns> columns = questionnaireBean.columns;
        if (rows == null || columns == null) {
            return false;
        }
        int columnSize = columns.size();
        LinearLayout contentDescLayout = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_radio_title_layout"));
        for (MatrixScaleQuestionBean.Columns column : columns) {
            TextView descItem = new TextView(context);
            descItem.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            descItem.setGravity(Gravity.CENTER);
            descItem.setText(column.title);
            descItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            descItem.setPadding(0, Utils.dp(context, 15), 0, Utils.dp(context, 15));
            descItem.setTextColor(context.getResources().getColor(ResourceUtil.getColor(context, "normalBlack")));
            contentDescLayout.addView(descItem);
        }

        LinearLayout contentLayout = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_radio_content_layout"));

        if (questionnaireBean.optionGroups != null && questionnaireBean.optionGroups.size() > 0) {
            for (MatrixScaleQuestionBean.MatrixScaleOptionGroup optionGroup : questionnaireBean.optionGroups) {
                if (!TextUtils.isEmpty(optionGroup.name)) {
                    contentLayout.addView(buildGroupNameView(optionGroup.name));
                }
                addMatrixScaleRadioLayout(optionGroup.rows, columnSize, columns,
                        questionnaireBean, position, contentLayout);
            }
        } else {
            addMatrixScaleRadioLayout(rows, columnSize, columns,
                    questionnaireBean, position, contentLayout);
        }

        return true;
    }

    /**
     * With a row quote enabled, current answers are kept by row id and rows are rebuilt from the
     * quoted selections, so a returning row keeps its answer. star, heart, thumb and nps draw one
     * widget per row; any other display type draws the radio grid. Without rows or columns nothing
     * is drawn.
     */
    private void matrixScaleOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, int position) {
        MatrixScaleQuestionBean questionnaireBean = (MatrixScaleQuestionBean) bean;

        if (questionnaireBean.rowQuote != null && questionnaireBean.rowQuote.isEnabled) {
            Map<String, String> rowValue = new HashMap<>();
            for (MatrixScaleQuestionBean.Rows row : questionnaireBean.rows) {
                rowValue.put(row.id, row.currentValue);
            }
            questionnaireBean.rows = getQuoteRows(questionnaireBean.rowQuote, rowValue);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        holder.optionsRootLayout.removeAllViews();

        if (questionnaireBean.rows != null && questionnaireBean.rows.size() > 0
                && questionnaireBean.columns != null && questionnaireBean.columns.size() > 0) {
            if (questionnaireBean.scoreDisplayType.equals("star")
                    || questionnaireBean.scoreDisplayType.equals("heart")
                    || questionnaireBean.scoreDisplayType.equals("thumb")
                    || questionnaireBean.scoreDisplayType.equals("nps")) {
                if (questionnaireBean.optionGroups != null && questionnaireBean.optionGroups.size() > 0) {
                    for (MatrixScaleQuestionBean.MatrixScaleOptionGroup optionGroup : questionnaireBean.optionGroups) {
                        if (!TextUtils.isEmpty(optionGroup.name)) {
                            holder.optionsRootLayout.addView(buildGroupNameView(optionGroup.name));
                        }

                        addMatrixScaleOtherLayout(holder, questionnaireBean, position,
                                optionGroup.rows);
                    }
                } else {
                    addMatrixScaleOtherLayout(holder, questionnaireBean, position,
                            questionnaireBean.rows);
                }
            } else {
                View thisView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_scale_radio_outer"), null);//添加布局
                boolean result = matrixScaleRadioTypeInitView(thisView, position, questionnaireBean);
                if (result) {
                    holder.optionsRootLayout.addView(thisView);
                }
            }
        }
    }

    /**
     * With a rows quote, rows and showRows become the same list built from the quoted selections.
     */
    private void weightOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, int position) {
        WeightQuestionBean questionnaireBean = (WeightQuestionBean) bean;
        if (questionnaireBean.rowsQuote != null && questionnaireBean.rowsQuote.isEnabled) {
            questionnaireBean.rows = getWeightQuoteOptions(questionnaireBean.rowsQuote, questionnaireBean);
            questionnaireBean.showRows = questionnaireBean.rows;
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        // Fresh lists replace this question's entries in both maps on each bind;
        // weightTypeInitView adds each new input and slider to them, so the old views drop out of
        // sums and auto-fill.
        final ArrayList<SeekBar> seekBarList = new ArrayList<>();
        weightSeekBarListMap.put(bean.id, seekBarList);
        final ArrayList<EditText> editTextList = new ArrayList<>();
        weightEditTextListMap.put(bean.id, editTextList);
        if (questionnaireBean.optionGroups != null && !questionnaireBean.optionGroups.isEmpty()) {
            holder.optionsRootLayout.removeAllViews();
            for (WeightQuestionBean.OptionGroup optionGroup : questionnaireBean.optionGroups) {
                if (!TextUtils.isEmpty(optionGroup.name)) {
                    TextView viewFlipper = buildGroupNameView(optionGroup.name);

                    // Group name bands get 20 dp side margins and a 5 dp bottom margin here,
                    // unlike other question types.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewFlipper.getLayoutParams();
                    params.leftMargin = Utils.dp(context, 20);
                    params.rightMargin = Utils.dp(context, 20);
                    params.bottomMargin = Utils.dp(context, 5);
                    viewFlipper.setLayoutParams(params);

                    holder.optionsRootLayout.addView(viewFlipper);
                }

                addWeightOptionLayout(holder, questionnaireBean, position, optionGroup.rows);
            }
        } else if (questionnaireBean.rows != null && !questionnaireBean.rows.isEmpty()) {
            holder.optionsRootLayout.removeAllViews();
            addWeightOptionLayout(holder, questionnaireBean, position, questionnaireBean.rows);
        } else {
            holder.optionsRootLayout.removeAllViews();
        }


        // The tip at bind time is summed from row values; it uses the modify wording above 100 or
        // when canSubmit is false. Example: rows 40, 35 and 30 give 105 and the modify wording.
        float weightAllCountValue = 0;
        for (int i = 0; i < questionnaireBean.rows.size(); i++) {
            weightAllCountValue += questionnaireBean.rows.get(i).value;
        }
        String weightCountValue;
        if (weightAllCountValue > 100 || !bean.canSubmit) {
            weightCountValue = ResourceUtil.getString(context, "tgs_aics_questionnaire_weight_modify_tip");
        } else {
            weightCountValue = ResourceUtil.getString(context, "tgs_aics_questionnaire_weight_tip");
        }
        int start = weightCountValue.indexOf("%d");
        String scoreText = Utils.formatNumber(weightAllCountValue);
        int end = start + scoreText.length();
        // The formatted total is substituted for "%d" in the tip string, so the string must hold
        // exactly one such placeholder.
        String tipText = String.format(weightCountValue.replace("%d", "%s"), scoreText);
        holder.weightTipMsg.setText(Utils.getColoredText(tipText, start, end, Color.RED));
        // The tip shows only when the question has rows.
        if (questionnaireBean.rows != null && !questionnaireBean.rows.isEmpty()) {
            holder.weightTipMsg.setVisibility(View.VISIBLE);
        } else {
            holder.weightTipMsg.setVisibility(View.GONE);
        }
    }

    /**
     * With a rows quote, rows and showRows are both set to the rows built from quoted selections
     * before the grid is drawn.
     */
    private void matrixRadioOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item, int position) {
        // 使用配额过滤选项
        MatrixRadioQuestionBean bean = (MatrixRadioQuestionBean) item;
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
     * Enables the button with submit or next-page text according to isEnd and stops the
     * minimum-time timer; it runs both when that timer finishes and when no minimum applies.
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

    /**
     * Cancels and drops both page timers, so no later tick updates views; the next first bind of a
     * paginator creates new ones.
     */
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


    /**
     * Drives the page button. The first bind of a paginator bean starts its timers, and later
     * binds only restore the button state. While the minimum-time timer runs the button stays
     * disabled and shows the seconds left.
     */
    private void paginatorOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item) {
        PaginationQuestionBean paginationQuestionBean = (PaginationQuestionBean) item;
        // The flag is kept on the bean, so rebinding the same pagination item, for example after
        // notifyDataSetChanged(), does not restart its timers.
        boolean isRenderedUI = paginationQuestionBean.isRenderedUI;
        paginationQuestionBean.isRenderedUI = true;
        paginatorHolder = holder;
        // On a rebind the button is enabled unless the minimum timer is still running.
        if (isRenderedUI) {
            if (minCountDownTimer == null) {
                resetButtonNormalState(holder, paginationQuestionBean.isEnd);
            } else {
                holder.button.setEnabled(false);
                holder.button.setBackground(ResourceUtil.getDrawable(context, "tgs_aics_diagnose_button_disable"));
            }
        }
        // 有最小填写时间
        else if (paginationQuestionBean.minFillTSecond > 0) {
            // Minimum time: the button is disabled until the timer finishes; a timer that already
            // exists is left running.
            minCountDownTime = paginationQuestionBean.minFillTSecond;
            holder.button.setEnabled(false);
            holder.button.setBackground(ResourceUtil.getDrawable(context, "tgs_aics_diagnose_button_disable"));
            if (minCountDownTimer == null) {
                // The count shown is 1 + remaining ms / 1000, so 9,990 ms left shows 10.
                minCountDownTimer = new CountDownTimer(minCountDownTime * 1000L, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        String txt = String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_some_seconds_go_on"), 1 + millisUntilFinished / 1000);
                        paginatorHolder.button.setText(txt);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish uses paginatorHolder, the holder from the latest bind, rather
                        // than the one bound when the timer started.
                        resetButtonNormalState(paginatorHolder, paginationQuestionBean.isEnd);
                    }
                }.start();
            }
        }
        // 没有最小填写时间
        else {
            resetButtonNormalState(holder, paginationQuestionBean.isEnd);
        }
        // 最大填写时间
        if (!isRenderedUI && paginationQuestionBean.maxFillTSecond > 0) {
            // Maximum time: the host's label counts down, and when time runs out the page moves on
            // by itself: files on the page are uploaded bean by bean, then the page is saved and
            // submitted or advanced. This path does not run canLoadNextPageOrSubmit and ignores
            // the save result.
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
                        // The field is nulled first, so later binds and next() see no running
                        // maximum timer.
                        if (maxCountDownTimer != null) {
                            maxCountDownTimer.cancel();
                            maxCountDownTimer = null;
                        }
                        txtMaxFillSecond.setVisibility(View.GONE);
                        // 判断有没有上传文件
                        List<FileUploadBean> fileUploadBeanList = new ArrayList<>();
                        // File beans are gathered from the current page in page order.
                        for (QuestionnaireCommonBean _bean : questions) {
                            if (_bean instanceof FileUploadBean) {
                                fileUploadBeanList.add((FileUploadBean) _bean);
                            }
                        }
                        if (fileUploadBeanList.size() > 0) {
                            // fileUpload starts with the first bean's last file index; each
                            // finished bean calls back with the next bean index, and the callback
                            // starts that bean with itself as listener until the index reaches the
                            // bean count.
                            fileUpload(0, fileUploadBeanList.get(0), fileUploadBeanList.get(0).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), new IFileUploadCompleteListener() {
                                @Override
                                public void onFileUploadComplete(int index) {
                                    if (index >= fileUploadBeanList.size()) {
                                        // 文件上传完了
                                        FileProviderUtils.deleteUploadDirectory(context, questionnaireId);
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
        else if (!isRenderedUI) {
            txtMaxFillSecond.setVisibility(View.GONE);
        }
        // Clears focus so fill-blank text is committed, validates the visible questions, uploads
        // files if any, then saves and moves on only when the save succeeded.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
                            // Same upload chain as the timer path; here a failed save keeps the
                            // page where it is.
                            fileUpload(0, fileUploadBeanList.get(0), fileUploadBeanList.get(0).selectedFileList.size() - 1, new LoadingDialog(context), new ArrayList<>(), new IFileUploadCompleteListener() {
                                @Override
                                public void onFileUploadComplete(int index) {
                                    if (index >= fileUploadBeanList.size()) {
                                        // 文件上传完了
                                        FileProviderUtils.deleteUploadDirectory(context, questionnaireId);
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
     * Losing focus makes each fill-blank field's focus listener copy its text into the bean.
     */
    public void clearAllEditTextFocus() {
        if (editTextList.size() > 0) {
            for (EditText item : editTextList) {
                item.clearFocus();
            }
        }
    }

    /**
     * Uploads one bean's files one at a time, from the last index down to 0, on the thread pool,
     * continuing on the UI thread. URLs are collected in upload order, so files [a, b, c] end up
     * as "urlC,urlB,urlA". The dialog counts the file being sent: with 3 files, startIndex 2, 1
     * and 0 show 1, 2 and 3 of 3.
     */
    private void fileUpload(int bigIndex, FileUploadBean fileUploadBean, int startIndex, LoadingDialog dialog, ArrayList<String> urlList, IFileUploadCompleteListener listener) {
        if (urlList == null) {
            return;
        }
        if (dialog != null) {
            // Each bean gets its own dialog, shown once and kept for all of that bean's files.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        if (dialog != null) {
            String tips = String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_file_upload_doing_tips"), fileUploadBean.selectedFileList.size() - startIndex, fileUploadBean.selectedFileList.size());
            dialog.setLoadingText(tips);
        }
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
                    // The part's MIME type comes from the path and allowedFileTypeMap; the
                    // multipart field name is "file".
                    String mimeType = Utils.buildMimeTypeByFilePath(file.getAbsolutePath(), fileUploadBean.allowedFileTypeMap);
                    httpPostMultipart.addFilePartWithContentType("file", file, mimeType);
                    UploadResultBean uploadResultBean = httpPostMultipart.finish();
                    ((Activity) context).runOnUiThread(() -> {
                        if (uploadResultBean.isSuccess()) {
                            // On success the domestic or international URL is kept, chosen by
                            // ConstantUtil.isDomestic, and the next lower index is uploaded.
                            urlList.add(ConstantUtil.isDomestic ? uploadResultBean.getFileUrlCn() : uploadResultBean.getFileUrl());
                            fileUpload(bigIndex, fileUploadBean, startIndex - 1, dialog, urlList, listener);
                        } else {
                            // On failure a toast names the file by its 1-based index and the
                            // dialog closes; the listener is not called, so nothing is saved and
                            // the page does not move on.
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
            // Every file of the bean is done, or it had none, since an empty list starts at index
            // -1.
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            // 判断是否上传成功
            if (urlList.size() > 0) {
                // Every URL must start with "http"; otherwise a toast is shown and the chain stops
                // before currentValue changes.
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
            // The bean's currentValue switches from local paths to uploaded URLs, which
            // saveCurrentPageData then writes; a bean with no files gets an empty string. The
            // listener receives the next bean index.
            fileUploadBean.currentValue = String.join(",", urlList);
            if (listener != null) {
                listener.onFileUploadComplete(bigIndex + 1);
            }
        }
    }

    /**
     * An end page with saved data submits, with time_taken as the whole seconds since setData, so
     * 95,400 ms gives 95. Any other page calls next(). Errors are only logged.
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
     * Timers are cancelled and dropped so the next page's paginator, bound for the first time,
     * starts its own. loadNextPage may call next again for a page with nothing visible, so one
     * call can skip several pages.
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
     * Calls isCanSubmit on every visible question without stopping at the first failure, so each
     * one's error state is updated; hidden and relation-hidden questions are skipped. The list is
     * fully rebound for each failure, and the host is asked to scroll to the first failing index.
     */
    private boolean canLoadNextPageOrSubmit() {
        boolean canLoadNextPage = true;
        boolean scrolledToFirstError = false;
        for (int i = 0; i < questions.size(); i++) {
            QuestionnaireCommonBean item = questions.get(i);
            if (item.isHidden || item.isRelationHidden) {

            } else {
                if (!item.isCanSubmit(context)) {
                    canLoadNextPage = false;
                    notifyDataSetChanged();
                    if (!scrolledToFirstError) {
                        if (listener != null) {
                            listener.onSmoothToPosition(i);
                        }
                        scrolledToFirstError = true;
                    }
                }
            }
        }
        return canLoadNextPage;
    }

    /**
     * Submit button of a page whose breaker is end. Same steps as the paginator button but it
     * always submits: after uploads and a successful save, time_taken is added in whole seconds
     * and the merged JSON goes to onSubmitClick. It starts no timers.
     */
    private void endOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item) {
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
                                        FileProviderUtils.deleteUploadDirectory(context, questionnaireId);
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

    /**
     * Nothing is drawn when the question has no options.
     */
    private void regularScaleOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean item, int position) {
        holder.optionsRootLayout.removeAllViews();
        RegularScaleBean regularScaleBean = (RegularScaleBean) item;
        if (regularScaleBean.options == null || regularScaleBean.options.size() <= 0) {

        } else {
            View root = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_regular_scale_common"), null);
            boolean success = regularScaleTypeInitView(root, regularScaleBean, position);
            if (success) {
                holder.optionsRootLayout.addView(root);
            }
        }
    }

    /**
     * The end labels come from the first and last option. scoreDisplayType picks number buttons,
     * plain radios, an NPS bar, or a star, thumb or heart bar; any other value adds no control but
     * still returns true.
     */
    private boolean regularScaleTypeInitView(View root, RegularScaleBean regularScaleBean, int position) {
        if (root == null) {
            return false;
        }
        TextView txtWorst = root.findViewById(ResourceUtil.getId(context, "tgs_aics_regular_scale_worst_desc"));
        String worstDesc = regularScaleBean.options.get(0).label;
        txtWorst.setText(worstDesc);
        TextView txtBest = root.findViewById(ResourceUtil.getId(context, "tgs_aics_regular_scale_best_desc"));
        txtBest.setText(regularScaleBean.options.get(regularScaleBean.options.size() - 1).label);
        LinearLayout linearLayoutRoot = root.findViewById(ResourceUtil.getId(context, "tgs_aics_regular_scale_content_layout"));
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

    /**
     * Called by fileUpload after one bean's files are uploaded, with the index of the next bean to
     * upload.
     */
    interface IFileUploadCompleteListener {
        void onFileUploadComplete(int index);
    }

    /**
     * Numbered round buttons, each wrapped in its own LinearLayout inside the RadioGroup. The
     * buttons are not direct children, so the RadioGroup does not keep one checked; that comes
     * from the rebind notifyDataChanged triggers, which checks only the button whose tag equals
     * currentValue.
     */
    private View buildRegularScaleNumberRadio(RegularScaleBean regularScaleBean, int position) {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int radioGroupIndex = 0; radioGroupIndex < regularScaleBean.options.size(); radioGroupIndex++) {
            LinearLayout radioButtonParent = new LinearLayout(context);
            radioButtonParent.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            radioButtonParent.setGravity(Gravity.CENTER);
            radioGroup.addView(radioButtonParent);
            CustomRadioButton radioButton = new CustomRadioButton(context);
            radioButton.setTag(regularScaleBean.options.get(radioGroupIndex).id);
            // The checked state is restored before the listener is attached, so restoring an
            // answer does not fire it.
            radioButton.setChecked(regularScaleBean.options.get(radioGroupIndex).id.equals(regularScaleBean.currentValue));
            radioButton.setSingleLine();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dp(context, 30), Utils.dp(context, 30));
            params.gravity = Gravity.CENTER;

            radioButton.setLayoutParams(params);
            radioButton.setText(regularScaleBean.options.get(radioGroupIndex).value);
            radioButton.setTextColor(context.getResources().getColorStateList(ResourceUtil.getResourceId(context,
                    "tgs_aics_questionnaire_number_radio_text_selector", "drawable")));

            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setBackground(ResourceUtil
                    .getDrawable(context, "tgs_aics_questionnaire_number_radio_background_selector"));
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                regularScaleBean.currentValue = buttonView.getTag();
                regularScaleBean.isCanSubmit(context);
                notifyDataChanged(position);
            });
            radioButtonParent.addView(radioButton);
        }
        return radioGroup;
    }

    /**
     * Rating bar with one icon per option and clearing disabled. With half scores option i is
     * shown as (i + 1) / 2, so i = 4 gives 2.5.
     */
    private View buildRegularScaleOther(RegularScaleBean regularScaleBean, int position) {
        boolean isHalfScore = regularScaleBean.isHalfScore;
        int numberOfStar = regularScaleBean.options.size();
        NewBaseRatingBar newBaseRatingBar = new NewBaseRatingBar(context);
        newBaseRatingBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (regularScaleBean.scoreDisplayType.equals("star")) {
            newBaseRatingBar.setEmptyDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_star_uncheck"));
            newBaseRatingBar.setFilledDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_star_checked"));
        } else if (regularScaleBean.scoreDisplayType.equals("thumb")) {
            newBaseRatingBar.setEmptyDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_thumb_uncheck"));
            newBaseRatingBar.setFilledDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_thumb_checked"));
        } else if (regularScaleBean.scoreDisplayType.equals("heart")) {
            newBaseRatingBar.setEmptyDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_heart_uncheck"));
            newBaseRatingBar.setFilledDrawable(ResourceUtil.getMipmap(context, "tgs_aics_icon_heart_checked"));
        }
        newBaseRatingBar.setStarPadding(0);
        newBaseRatingBar.setClearRatingEnabled(false);
        newBaseRatingBar.setHalf(isHalfScore);
        newBaseRatingBar.setNumStars(numberOfStar);
        if (regularScaleBean.currentValue != null) {
            for (int i = 0; i < numberOfStar; i++) {
                if (regularScaleBean.currentValue.equals(regularScaleBean.options.get(i).id)) {
                    if (isHalfScore) {
                        newBaseRatingBar.setRating((i + 1) / 2f);
                        newBaseRatingBar.publicFillRatingBar((i + 1) / 2f);
                    } else {
                        newBaseRatingBar.setRating(i + 1);
                    }
                    break;
                }
            }
        }
        newBaseRatingBar.setOnRatingChangeListener((ratingView, rating, fromUser, shouldBeSolid) -> {

            // shouldBeSolid opens the half-or-whole popup; otherwise the rating, raised to at
            // least 1, picks option (int) rating - 1.
            if (shouldBeSolid) {
                showPopupWindow(newBaseRatingBar, rating, regularScaleBean, position, regularScaleBean.scoreDisplayType, null);
            } else {
                if (rating < 1) {
                    rating = 1;
                }
                regularScaleBean.currentValue = regularScaleBean.options.get((int) rating - 1).id;
                regularScaleBean.isCanSubmit(context);
                notifyDataChanged(position);
            }
        });
        return newBaseRatingBar;

    }

    /**
     * Shows a 200 dp wide text field in a focusable popup under the anchor, centred by an x offset
     * of (anchor width - 200 dp) / 2. Every edit is written at once into row.currentFormValue
     * under columnId, creating the map on first use. A required form only adds "* " before the
     * placeholder.
     */
    private void showMatrixRadioPopupEditText(
            View anchor,
            MatrixRadioQuestionBean.OptionForm form,
            String initText,
            String columnId,
            MatrixRadioQuestionBean.Row row) {
        EditText editText = new EditText(context);
        editText.setText(initText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        editText.setHint((form.required ? "* " : "") + form.placeholder);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (row.currentFormValue == null) {
                    row.currentFormValue = new HashMap<>();
                }
                row.currentFormValue.put(columnId, s.toString());
            }
        });
        editText.setLayoutParams(new LayoutParams(Utils.dp(context, 200), LayoutParams.WRAP_CONTENT));
        int widthMargin = (anchor.getWidth() - Utils.dp(context, 200)) / 2;
        final PopupWindow popupWindow = new PopupWindow(editText, Utils.dp(context, 200), WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        int xOffset = widthMargin;
        int yOffset = 0;
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * Long-press popup offering a half or a whole icon. It sits above the bar, centred on the icon
     * at rating - 1, with a y offset of -(popup height + bar height). The option index is twice
     * the chosen rating minus 1: rating 3 gives (3 - 0.5) * 2 - 1 = 4 for half and 3 * 2 - 1 = 5
     * for whole, the fifth and sixth options. Errors are swallowed.
     */
    private void showPopupWindow(NewBaseRatingBar newBaseRatingBar, float rating, QuestionnaireCommonBean commonBean, int position, String type, MatrixScaleQuestionBean.Rows rows) {
        try {
            final View view = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_rating_pop"), null);
            ImageView popHalfStar = view.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_rating_pop_half_star"));
            ImageView popWholeStar = view.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_rating_pop_full_star"));


            if (type.equals("heart")) {
                popHalfStar.setBackground(ResourceUtil.getMipmap(context, "tgs_aics_icon_heart_checked_half"));
                popWholeStar.setBackground(ResourceUtil.getMipmap(context, "tgs_aics_icon_heart_checked"));
            } else if (type.equals("thumb")) {
                popHalfStar.setBackground(ResourceUtil.getMipmap(context, "tgs_aics_icon_thumb_checked_half"));
                popWholeStar.setBackground(ResourceUtil.getMipmap(context, "tgs_aics_icon_thumb_checked"));
            } else if (type.equals("star")) {
                popHalfStar.setBackground(ResourceUtil.getMipmap(context, "tgs_aics_icon_star_checked_half"));
                popWholeStar.setBackground(ResourceUtil.getMipmap(context, "tgs_aics_icon_star_checked"));
            }

            PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));

            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            int xOffset;

            int yOffset;
            View needPopView = (View) newBaseRatingBar.getPartialViews().get((int) rating - 1);

            // measure(0, 0) gives the popup's size before it is shown, which the centring needs.
            view.measure(0, 0);
            xOffset = needPopView.getLeft() + needPopView.getWidth() / 2 - (view.getMeasuredWidth() / 2);
            yOffset = -(view.getMeasuredHeight() + newBaseRatingBar.getMeasuredHeight());
            popupWindow.showAsDropDown(newBaseRatingBar, xOffset, yOffset);
            popHalfStar.setOnClickListener(v -> {
                popupWindow.dismiss();
                newBaseRatingBar.publicFillRatingBar(rating - 0.5f);
                if (commonBean instanceof RegularScaleBean) {
                    commonBean.currentValue = ((RegularScaleBean) commonBean).options.get((int) ((rating - 0.5f) * 2 - 1)).id;
                } else if (commonBean instanceof MatrixScaleQuestionBean) {
                    rows.currentValue = ((MatrixScaleQuestionBean) commonBean).columns.get((int) ((rating - 0.5f) * 2 - 1)).id;
                }
                commonBean.isCanSubmit(context);
                notifyDataChanged(position);
            });

            popWholeStar.setOnClickListener(v -> {
                popupWindow.dismiss();
                newBaseRatingBar.publicFillRatingBar((float) Math.ceil(rating));
                if (commonBean instanceof RegularScaleBean) {
                    commonBean.currentValue = ((RegularScaleBean) commonBean).options.get((int) ((((float) Math.ceil(rating))) * 2 - 1)).id;
                } else if (commonBean instanceof MatrixScaleQuestionBean) {
                    rows.currentValue = ((MatrixScaleQuestionBean) commonBean).columns.get((int) ((((float) Math.ceil(rating))) * 2 - 1)).id;
                }
                commonBean.isCanSubmit(context);
                notifyDataChanged(position);
            });

        } catch (Exception e) {
        }
    }

    /**
     * NPS bar labelled with the option values; progress i stands for option i, and a negative
     * progress sets the answer to an empty string.
     */
    private View buildRegularScaleNPS(RegularScaleBean regularScaleBean, int position) {

        NewNpsRatingBar newNpsRatingBar = new NewNpsRatingBar(context);
        newNpsRatingBar.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        List<String> list = new ArrayList<>();
        for (RegularScaleBean.RegularScaleOption regularScaleOption : regularScaleBean.options) {
            list.add(regularScaleOption.value);
        }
        newNpsRatingBar.setScoreList(list);
        newNpsRatingBar.setMax(regularScaleBean.options.size() - 1);
        if (regularScaleBean.currentValue != null) {
            for (int i = 0; i < regularScaleBean.options.size(); i++) {
                if (regularScaleBean.currentValue.equals(regularScaleBean.options.get(i).id)) {
                    newNpsRatingBar.setProgress(i);
                    break;
                }
            }
        }
        newNpsRatingBar.setOnSeekBarChangeListener((seekBar, progress) -> {
            if (progress >= 0) {
                regularScaleBean.currentValue = regularScaleBean.options.get(progress).id;
            } else {
                regularScaleBean.currentValue = "";
            }
            regularScaleBean.isCanSubmit(context);
            notifyDataChanged(position);
        });
        return newNpsRatingBar;
    }

    /**
     * Here the radios are direct children of the RadioGroup, so the group itself keeps one
     * checked; the listener stores the checked button's tag, its option id.
     */
    private View buildRegularScaleRadioGroup(RegularScaleBean regularScaleBean, int position) {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        for (int radioGroupIndex = 0; radioGroupIndex < regularScaleBean.options.size(); radioGroupIndex++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setTag(regularScaleBean.options.get(radioGroupIndex).id);
            if (regularScaleBean.options.get(radioGroupIndex).id.equals(regularScaleBean.currentValue)) {
                radioButton.setChecked(true);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            params.gravity = Gravity.CENTER;
            radioButton.setLayoutParams(params);
            radioButton.setPadding(0, Utils.dp(context, 5), 0, Utils.dp(context, 10));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtil
                    .getDrawable(context, "tgs_aics_questionnaire_radio_selector"), null, null);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioGroup.addView(radioButton);
        }
        radioGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            regularScaleBean.currentValue = ((RadioButton) group.findViewById(checkedId)).getTag();
            regularScaleBean.isCanSubmit(context);
            notifyDataChanged(position);
        }));
        return radioGroup;
    }

    /**
     * True for layout items that carry no answer; saving, refilling and relation lookups skip
     * them.
     */
    public static boolean isNotNeedDealWithQuestionType(String questionType) {
        return questionType.equals(QuestionnaireCommonBean.QuestionType.title)
                || questionType.equals(QuestionnaireCommonBean.QuestionType.description)
                || questionType.equals(QuestionnaireCommonBean.QuestionType.paginator)
                || questionType.equals(QuestionnaireCommonBean.QuestionType.end);
    }

    /**
     * Public entry to saveCurrentPageData for the host.
     */
    public boolean publicSaveCurrentPageData() {
        return saveCurrentPageData();
    }

    /**
     * Builds the current page's answer object and merges it into both result objects. Questions
     * with isHidden are left out, while relation-hidden ones are still written. Fill-blank writes
     * "" for no answer, weight writes every row's number, and file upload writes currentValue as
     * it is.
     */
    private boolean saveCurrentPageData() {
        try {
            if (finalSubmitJsonData == null) {
                finalSubmitJsonData = new JSONObject();
            }
            if (finalSubmitJsonDataWithPage == null) {
                finalSubmitJsonDataWithPage = new JSONObject();
            }
            JSONObject jsonObjectWithStringKey = new JSONObject();
            for (QuestionnaireCommonBean questionnaireCommonBean : questions) {
                if (!isNotNeedDealWithQuestionType(questionnaireCommonBean.questionType) && !questionnaireCommonBean.isHidden) {
                    // 单选题若选中项带填空内容，则以 "选项id,填空内容" 的形式提交
                    if (questionnaireCommonBean instanceof RadioQuestionBean) {
                        // Radio: the option id, or "id,text" when the chosen option's form has
                        // text, so option o2 with text "other" gives "o2,other".
                        if (questionnaireCommonBean.currentValue != null && !TextUtils.isEmpty((String) questionnaireCommonBean.currentValue)) {
                            RadioQuestionBean radioQuestionBean = (RadioQuestionBean) questionnaireCommonBean;
                            String currentFormValue = "";
                            for (RadioQuestionBean.Options option : radioQuestionBean.options) {
                                if (option.id.equals(radioQuestionBean.currentValue)
                                        && option.optionForm != null && option.optionForm.currentValue != null) {
                                    currentFormValue = option.optionForm.currentValue;
                                    break;
                                }
                            }
                            if (!TextUtils.isEmpty(currentFormValue)) {
                                String currentValueWithFormValue = radioQuestionBean.currentValue + "," + currentFormValue;
                                jsonObjectWithStringKey.put(radioQuestionBean.id, (currentValueWithFormValue));
                            } else {
                                jsonObjectWithStringKey.put(radioQuestionBean.id, radioQuestionBean.currentValue);
                            }

                        } else {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, -3);
                        }
                    } else if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                        // Checkbox: an object whose keys are the chosen ids in option-list order,
                        // each mapped to its form text or ""; an empty list counts as unanswered.
                        if (questionnaireCommonBean.currentValue != null
                                && !(questionnaireCommonBean.currentValue instanceof List && ((List) questionnaireCommonBean.currentValue).size() <= 0)) {
                            CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                            JSONObject tempJsonObject = new JSONObject();
                            List<String> tempStringList = new ArrayList<>();
                            if (checkboxQuestionBean.currentValue instanceof List) {
                                for (Object o : (List) checkboxQuestionBean.currentValue) {
                                    if (o instanceof String) {
                                        tempStringList.add((String) o);
                                    }
                                }
                            }
                            for (CheckboxQuestionBean.CheckBoxOptions checkBoxOption : checkboxQuestionBean.options) {
                                if (tempStringList.contains(checkBoxOption.id)) {
                                    tempJsonObject.put(checkBoxOption.id, checkBoxOption.optionForm != null && checkBoxOption.optionForm.currentValue != null ? checkBoxOption.optionForm.currentValue : "");
                                }
                            }
                            jsonObjectWithStringKey.put(checkboxQuestionBean.id, tempJsonObject);
                        } else {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, -3);
                        }
                    } else if (questionnaireCommonBean instanceof FillBlankQuestionBean) {
                        // Fill-blank: null is written as an empty string.
                        if (questionnaireCommonBean.currentValue == null) {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, "");
                        } else {
                            jsonObjectWithStringKey.put(((FillBlankQuestionBean) questionnaireCommonBean).id, ((FillBlankQuestionBean) questionnaireCommonBean).currentValue);
                        }

                    } else if (questionnaireCommonBean instanceof MatrixScaleQuestionBean) {
                        MatrixScaleQuestionBean matrixScaleQuestionBean = (MatrixScaleQuestionBean) questionnaireCommonBean;
                        for (MatrixScaleQuestionBean.Rows row : matrixScaleQuestionBean.rows) {
                            // 键为 题目id_行id，值为该行选中的列id
                            jsonObjectWithStringKey.put(matrixScaleQuestionBean.id + "_" + row.id, row.currentValue != null ? row.currentValue : -3);
                        }
                    } else if (questionnaireCommonBean instanceof RegularScaleBean) {
                        // Regular scale: the chosen option id as a String.
                        if (questionnaireCommonBean.currentValue != null && !TextUtils.isEmpty((String) questionnaireCommonBean.currentValue)) {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, questionnaireCommonBean.currentValue);
                        } else {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, -3);
                        }
                    } else if (questionnaireCommonBean.questionType
                            .equals(QuestionnaireCommonBean.QuestionType.weight)) {
                        // Weight: an object mapping every row id to its number, whether written or
                        // not.
                        JSONObject weightAllRows = new JSONObject();
                        WeightQuestionBean weightQuestionBean = (WeightQuestionBean) questionnaireCommonBean;
                        for (WeightQuestionBean.Row row : weightQuestionBean.rows) {
                            weightAllRows.put(row.id, row.value);
                        }
                        jsonObjectWithStringKey.put(questionnaireCommonBean.id, weightAllRows);
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                        MatrixRadioQuestionBean matrixRadioQuestionBean = (MatrixRadioQuestionBean) questionnaireCommonBean;
                        for (MatrixRadioQuestionBean.Row row : matrixRadioQuestionBean.rows) {
                            // Matrix radio: key question id, underscore, row id; value the column
                            // id, or "column,text" when the row has form text for that column.
                            String id = String.format("%s_%s", matrixRadioQuestionBean.id, row.id);
                            String value = (String) row.currentValue;
                            if (value == null || value.isEmpty()) {
                                jsonObjectWithStringKey.put(id, -3);
                                continue;
                            }
                            String currentFormValue = "";
                            if (row.currentFormValue != null) {
                                currentFormValue = row.currentFormValue.get(value);
                            }
                            if (currentFormValue != null && !currentFormValue.isEmpty()) {
                                value = String.format("%s,%s", value, currentFormValue);
                            }
                            jsonObjectWithStringKey.put(id, value);
                        }
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
                        MatrixRadioQuestionBean matrixRadioQuestionBean = (MatrixRadioQuestionBean) questionnaireCommonBean;
                        for (MatrixRadioQuestionBean.Row row : matrixRadioQuestionBean.rows) {
                            // Matrix checkbox: per row an object mapping each chosen column id to
                            // its form text or "".
                            JSONObject tempSubJsonObject = new JSONObject();
                            String id = String.format("%s_%s", matrixRadioQuestionBean.id, row.id);
                            ArrayList<String> value = (ArrayList<String>) row.currentValue;
                            if (value != null && !value.isEmpty()) {
                                for (String s : value) {
                                    if (row.currentFormValue != null) {
                                        String currentFormValue = row.currentFormValue.get(s);
                                        if (currentFormValue != null && !currentFormValue.isEmpty()) {
                                            tempSubJsonObject.put(s, currentFormValue);
                                        } else {
                                            tempSubJsonObject.put(s, "");
                                        }
                                    } else {
                                        tempSubJsonObject.put(s, "");
                                    }
                                }
                                jsonObjectWithStringKey.put(id, tempSubJsonObject);
                            } else {
                                jsonObjectWithStringKey.put(id, -3);
                            }
                        }
                    } else if (questionnaireCommonBean instanceof SortQuestionBean) {
                        if (questionnaireCommonBean.currentValue != null && !(questionnaireCommonBean.currentValue instanceof List && ((List) questionnaireCommonBean.currentValue).size() <= 0)) {
                            SortQuestionBean sortQuestionBean = (SortQuestionBean) questionnaireCommonBean;
                            JSONObject tempJsonObject = new JSONObject();
                            List<String> tempStringList = new ArrayList<>();
                            if (sortQuestionBean.currentValue instanceof List) {
                                for (Object o : (List) sortQuestionBean.currentValue) {
                                    if (o instanceof String) {
                                        tempStringList.add((String) o);
                                    }
                                }
                            }
                            // Sort: keys carry the 1-based rank, so ranks [c, a] give "sort1_c"
                            // and "sort2_a", each mapped to the option's form text or "".
                            int sortFlag = 0;
                            for (String s : tempStringList) {
                                sortFlag++;
                                for (SortQuestionBean.SortOptions checkBoxOption : sortQuestionBean.options) {
                                    if (s.equals(checkBoxOption.id)) {
                                        tempJsonObject.put("sort" + sortFlag + "_" + checkBoxOption.id, checkBoxOption.optionForm != null && checkBoxOption.optionForm.currentValue != null ? checkBoxOption.optionForm.currentValue : "");
                                        break;
                                    }
                                }
                            }
                            jsonObjectWithStringKey.put(sortQuestionBean.id, tempJsonObject);
                        } else {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, -3);
                        }

                    } else if (questionnaireCommonBean instanceof FileUploadBean) {
                        FileUploadBean fileUploadBean = (FileUploadBean) questionnaireCommonBean;
                        // File upload: currentValue as it is, which holds uploaded URLs joined by
                        // commas after a successful upload. org.json removes a key whose value is
                        // null, so a bean with no value leaves no entry.
                        jsonObjectWithStringKey.put(fileUploadBean.id, fileUploadBean.currentValue);
                    }
                }

            }

            // The merged copy is what onSubmitClick sends; the per-page copy keeps page boundaries
            // for refilling. A failure anywhere is logged and reported by returning false, after
            // which the buttons do not move on.
            for (Iterator iterator = jsonObjectWithStringKey.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                finalSubmitJsonData.put(key, jsonObjectWithStringKey.get(key));
            }
            finalSubmitJsonDataWithPage.putOpt(String.valueOf(currentIndex), jsonObjectWithStringKey);

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return false;
        }
        return true;
    }

    /**
     * Date-and-time picker for fill-blank "date" questions. Bounds come from minDate and maxDate
     * when positive, read with Calendar in the device's default time zone; otherwise the
     * hard-coded first and last years are used with month, day and time at their extremes. The
     * value is stored zero-padded as year-month-day hour:minute:second, so month 3 becomes "03".
     */
    private void showDatimePickerDialog(FillBlankQuestionBean fillBlankQuestionBean, TextView tvScHeader, int position) {
        if (context instanceof Activity) {
            Calendar instance = Calendar.getInstance();
            int minYear, minMonth = 1, minDay = 1, minHour = 0, minMinute = 0, minSecond = 0;
            int maxYear, maxMonth = 12, maxDay = 31, maxHour = 23, maxMinute = 59, maxSecond = 59;
            minYear = 1900;
            if (fillBlankQuestionBean.minDate > 0) {
                instance.setTimeInMillis(fillBlankQuestionBean.minDate);
                minYear = instance.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added for the picker.
                minMonth = instance.get(Calendar.MONTH) + 1;
                minDay = instance.get(Calendar.DATE);
                minHour = instance.get(Calendar.HOUR_OF_DAY);
                minMinute = instance.get(Calendar.MINUTE);
                minSecond = instance.get(Calendar.SECOND);
            }
            maxYear = 2099;
            if (fillBlankQuestionBean.maxDate > 0) {
                instance.setTimeInMillis(fillBlankQuestionBean.maxDate);
                maxYear = instance.get(Calendar.YEAR);
                maxMonth = instance.get(Calendar.MONTH) + 1;
                maxDay = instance.get(Calendar.DATE);
                maxHour = instance.get(Calendar.HOUR_OF_DAY);
                maxMinute = instance.get(Calendar.MINUTE);
                maxSecond = instance.get(Calendar.SECOND);
            }
            DatimePicker picker = new DatimePicker((Activity) context);
            DatimeWheelLayout wheelLayout = picker.getWheelLayout();
            // The picked value is saved, validated, and the list rebound from this question down.
            picker.setOnDatimePickedListener((year, month, day, hour, minute, second) -> {
                fillBlankQuestionBean.currentValue = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
                fillBlankQuestionBean.isCanSubmit(context);
                notifyDataChanged(position);
            });

            picker.getWheelLayout().setResetWhenLinkage(false, false);

            wheelLayout.setDateMode(0);
            wheelLayout.setTimeMode(1);
            wheelLayout.setDateFormatter(new UnitDateFormatter(context));
            wheelLayout.setTimeFormatter(new UnitTimeFormatter(context));
            wheelLayout.setRange(
                    DatimeEntity.target(minYear, minMonth, minDay, minHour, minMinute, minSecond),
                    DatimeEntity.target(maxYear, maxMonth, maxDay, maxHour, maxMinute, maxSecond),
                    DatimeEntity.now());
            wheelLayout.setCurtainEnabled(true);
            wheelLayout.setCurtainColor(0xFF317DFC);
            wheelLayout.setIndicatorEnabled(true);
            wheelLayout.setIndicatorColor(0xFF317DFC);
            wheelLayout.setIndicatorSize(2 * context.getResources().getDisplayMetrics().density);
            wheelLayout.setTextColor(0xFF505C66);
            wheelLayout.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
            wheelLayout.setSelectedTextColor(0xFFFFFFFF);

            picker.show();

        }
    }

    /**
     * Year-month or date picker for fill-blank questions; the date mode passed to the wheel
     * differs by input type. Bounds follow the same rules as showDatimePickerDialog without the
     * time part. The result is "%04d-%02d" for yearMonth and adds "-%02d" for the day otherwise.
     */
    private void showDatePickerDialog(FillBlankQuestionBean fillBlankQuestionBean, TextView tvScHeader, int position) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        int minYear, minMonth = 1, minDay = 1;
        int maxYear, maxMonth = 12, maxDay = 31;
        minYear = 1900;
        if (fillBlankQuestionBean.minDate > 0) {
            instance.setTime(new Date(fillBlankQuestionBean.minDate));
            minYear = instance.get(Calendar.YEAR);
            minMonth = instance.get(Calendar.MONTH) + 1;
            minDay = instance.get(Calendar.DATE);
        }
        maxYear = 2099;
        if (fillBlankQuestionBean.maxDate > 0) {
            instance.setTime(new Date(fillBlankQuestionBean.maxDate));
            maxYear = instance.get(Calendar.YEAR);
            maxMonth = instance.get(Calendar.MONTH) + 1;
            maxDay = instance.get(Calendar.DATE);
        }
        DatePicker picker = new DatePicker((Activity) context);
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        if (fillBlankQuestionBean.inputType.equals("yearMonth")) {
            wheelLayout.setDateMode(1);
        } else {
            wheelLayout.setDateMode(0);
        }
        wheelLayout.setDateFormatter(new UnitDateFormatter(context));
        wheelLayout.setRange(DateEntity.target(minYear, minMonth, minDay),
                DateEntity.target(maxYear, maxMonth, maxDay),
                DateEntity.today());
        wheelLayout.setCurtainEnabled(true);
        wheelLayout.setCurtainColor(0xFF317DFC);
        wheelLayout.setIndicatorEnabled(true);
        wheelLayout.setIndicatorColor(0xFF317DFC);
        wheelLayout.setIndicatorSize(2 * context.getResources().getDisplayMetrics().density);
        wheelLayout.setTextColor(0xFF505C66);
        wheelLayout.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        wheelLayout.setSelectedTextColor(0xFFFFFFFF);

        picker.setOnDatePickedListener((year, month, day) -> {
            fillBlankQuestionBean.currentValue = fillBlankQuestionBean.inputType.equals("yearMonth") ? String.format("%04d-%02d", year, month) : String.format("%04d-%02d-%02d", year, month, day);
            fillBlankQuestionBean.isCanSubmit(context);
            notifyDataChanged(position);
        });

        picker.getWheelLayout().setResetWhenLinkage(false);

        picker.show();
    }

    /**
     * Positions in optionIds whose id appears in shuffleList, in ascending order. Example: ids [a,
     * b, c, d] with shuffleList [b, d] give [1, 3].
     */
    private List<Integer> findShuffleIndexFromList(List<String> optionIds, String[] shuffleList) {
        List<Integer> shuffleIndexList = new ArrayList<>();
        for (int i = 0; i < optionIds.size(); i++) {
            if (Arrays.asList(shuffleList).contains(optionIds.get(i))) {
                shuffleIndexList.add(i);
            }
        }
        return shuffleIndexList;
    }

    /**
     * Wraps one url in a single-item list for the preview activity; callers pass the same id again
     * as the current item id.
     */
    private ArrayList<MediaInfo> buildMediaInfo(String id, String url, boolean isVideo) {
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setUniqueId(id);
        mediaInfo.setUrl(url);
        mediaInfo.setVideo(isVideo);
        mediaInfoList.add(mediaInfo);
        return mediaInfoList;
    }

    // check_box型选项
    private boolean checkboxTypeInitView(View inflate, CheckboxQuestionBean.CheckBoxOptions options, CheckboxQuestionBean bean, int position) {
        if (inflate == null || options == null) {
            return false;
        }


        FrameLayout imageLayout = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_image_layout"));
        ImageView checkboxImg = null;
        // Only the first image of the option is shown.
        if (options.optionImages != null && options.optionImages.size() > 0) {
            String url = options.optionImages.get(0);
            if (!TextUtils.isEmpty(url)) {
                imageLayout.setVisibility(View.VISIBLE);
                checkboxImg = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_image"));

                Glide.with(context)
                        .load(url)
                        .placeholder(ResourceUtil.getMipmap(context, "tgs_aics_white_image_placeholder"))
                        .into(checkboxImg);

                ImageView bigImg = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_image_enlarge"));
                bigImg.setOnClickListener(v -> context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                        .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("2000", url, false))
                        .putExtra("aics_current_media_unique_id", "2000")));

            } else {
                imageLayout.setVisibility(View.GONE);
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        // A private copy of the current selection; the change listener edits it and assigns it
        // back to the bean, and notifyDataChanged then rebinds every option view with fresh
        // copies. Entries that are not Strings are dropped.
        Object currentValue = bean.currentValue;
        List<String> checkBoxCurrentValue = new ArrayList<>();
        if (currentValue instanceof List<?>) {
            List<?> formatCurrentValue = (List<?>) currentValue;
            for (Object o : formatCurrentValue) {
                if (o instanceof String) {
                    checkBoxCurrentValue.add((String) o);
                }
            }
        }


        //option
        CheckBox checkBox = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox"));
        checkBox.setTag(options.id);
        if (checkBoxCurrentValue.contains(options.id)) {
            checkBox.setChecked(true);
        }

        if (checkboxImg != null) {
            checkboxImg.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        }
        TextView checkboxTittle = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_title"));
        checkboxTittle.setMovementMethod(LinkMovementMethod.getInstance());
        checkboxTittle.setText(Utils.getClickableHtml(options.label, context, null, checkboxTittle.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
        checkboxTittle.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        TextView checkboxDescription = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_description"));
        checkboxDescription.setVisibility(TextUtils.isEmpty(options.optionDescription) ? View.GONE : View.VISIBLE);
        checkboxDescription.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(options.optionDescription)) {
            checkboxDescription.setText(Utils.getClickableHtml(options.optionDescription, context, null, checkboxDescription.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            checkboxDescription.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        }
        LinearLayout option_inner_question_layout = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_layout"));
        RadioQuestionBean.Options.OptionForm optionForm = options.optionForm;
        // The form text is saved on every edit into optionForm.currentValue, which
        // saveCurrentPageData writes next to the option id.
        if (optionForm != null && checkBox.isChecked()) {
            option_inner_question_layout.setVisibility(View.VISIBLE);
            TextView tvRequired = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_is_must"));
            tvRequired.setVisibility(optionForm.isRequired ? View.VISIBLE : View.INVISIBLE);
            EditText editText = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_edittext"));
            editText.setText(optionForm.currentValue);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    optionForm.currentValue = editText.getText().toString();
                }
            });

            Spinner spinner = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_spinner"));
            // A select form shows a spinner of the form's option labels in place of the text
            // field; with no options the spinner is hidden too.
            if (optionForm.type.equals(RadioQuestionBean.OptionFormType.select)) {
                editText.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (optionForm.option != null && optionForm.option.size() > 0) {
                    String[] mItems = new String[optionForm.option.size()];
                    for (int i = 0; i < optionForm.option.size(); i++) {
                        mItems[i] = optionForm.option.get(i).label;
                    }
                    ArrayAdapter spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mItems);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerAdapter);
                } else {
                    spinner.setVisibility(View.GONE);
                }
            } else if (optionForm.type.equals(RadioQuestionBean.OptionFormType.input)) {
                editText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                editText.setHint(TextUtils.isEmpty(optionForm.placeholder) ? ResourceUtil.getString(context, "tgs_aics_redemption_placeholder") : optionForm.placeholder);
            }
        } else {
            option_inner_question_layout.setVisibility(View.GONE);
        }

        // The listener decides by whether the id is already selected, not by isChecked, so each
        // tap toggles the stored answer.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String id = (String) buttonView.getTag();
            if (bean.optionGroups != null && bean.optionGroups.size() > 0) {
                if (checkBoxCurrentValue.contains(id)) {
                    checkBoxCurrentValue.remove(id);
                } else {
                    // groupMutex: checking an option in a named group drops selections from other
                    // groups, while options in no group stay. Example: groups G1 {a, b} and G2 {c}
                    // with [a, c]; checking b gives [a, b].
                    if (bean.optionGroupsSetting.groupMutex) {
                        // Drop grouped selections that belong to other groups
                        CheckboxQuestionBean.CheckboxOptionGroup belong_group = null;
                        for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : bean.optionGroups) {
                            if (optionGroup.optionIds != null && Arrays.asList(optionGroup.optionIds).contains(id) && !TextUtils.isEmpty(optionGroup.name)) {
                                belong_group = optionGroup;
                                break;
                            }
                        }
                        List<String> willRemove = new ArrayList<>();
                        for (String s : checkBoxCurrentValue) {
                            if (belong_group != null && !Arrays.asList(belong_group.optionIds).contains(s) && bean.isOptionBelongGroup(s)) {
                                willRemove.add(s);
                            }

                        }
                        checkBoxCurrentValue.removeAll(willRemove);
                    }
                    // withinGroupMutex: checking an option drops the other selections of its own
                    // named group, so each group holds at most one. Example: G1 {a, b} with [a];
                    // checking b gives [b].
                    if (bean.optionGroupsSetting.withinGroupMutex) {
                        // Drop other selections of the same group
                        CheckboxQuestionBean.CheckboxOptionGroup belong_group = null;
                        for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : bean.optionGroups) {
                            if (optionGroup.optionIds != null && Arrays.asList(optionGroup.optionIds).contains(id) && !TextUtils.isEmpty(optionGroup.name)) {
                                belong_group = optionGroup;
                                break;
                            }
                        }
                        List<String> willRemove = new ArrayList<>();
                        for (String s : checkBoxCurrentValue) {
                            if (belong_group != null && Arrays.asList(belong_group.optionIds).contains(s)) {
                                willRemove.add(s);
                            }

                        }
                        checkBoxCurrentValue.removeAll(willRemove);
                    }
                    checkBoxCurrentValue.add(id);
                }
            } else {
                // Without groups, an exclusive option clears everything: tapping it when selected
                // leaves nothing, otherwise it becomes the only selection. Tapping a normal option
                // first removes every exclusive option, so [none] followed by a tap on a gives
                // [a].
                if (options.isOptionMutex) {
                    if (checkBoxCurrentValue.contains(id)) {
                        checkBoxCurrentValue.clear();
                    } else {
                        checkBoxCurrentValue.clear();
                        checkBoxCurrentValue.add(id);
                    }
                } else {
                    if (checkBoxCurrentValue.contains(id)) {
                        checkBoxCurrentValue.remove(id);
                    } else {
                        List<String> mutexOptionIds = new ArrayList<>();
                        for (CheckboxQuestionBean.CheckBoxOptions option : bean.options) {
                            if (option.isOptionMutex) {
                                mutexOptionIds.add(option.id);
                            }
                        }
                        for (String mutexOptionId : mutexOptionIds) {
                            if (checkBoxCurrentValue.contains(mutexOptionId)) {
                                checkBoxCurrentValue.remove(mutexOptionId);
                            }
                        }
                        checkBoxCurrentValue.add(id);
                    }
                }
            }

            // The edited copy becomes the answer, followed by validation and a rebind from this
            // question down.
            bean.currentValue = checkBoxCurrentValue;
            bean.isCanSubmit(context);
            notifyDataChanged(position);
        });

        return true;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Binds one radio option the way checkboxTypeInitView binds a checkbox. Each option view is
     * inflated on its own, not into one RadioGroup, so only the rebind after a change leaves a
     * single button checked.
     */
    private boolean radioTypeInitView(View itemView, RadioQuestionBean.Options data, RadioQuestionBean itemData, int position) {
        if (null == itemView || null == data) {
            return false;
        }
        FrameLayout imageLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_group_image_layout"));
        ImageView iv = null;
        if (null != data.optionImages && data.optionImages.size() > 0) {
            String image = data.optionImages.get(0);
            if (!TextUtils.isEmpty(image)) {
                imageLayout.setVisibility(View.VISIBLE);
                iv = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_group_image"));
                Glide.with(context).load(image).placeholder(ResourceUtil.getMipmap(context, "tgs_aics_white_image_placeholder")).into(iv);
                ImageView ivIcon = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_group_image_enlarge"));
                ivIcon.setOnClickListener(v -> {
                    Intent intent = new Intent(context, ImageAndVideoPreviewActivity.class)
                        .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("1000", image, false))
                        .putExtra("aics_current_media_unique_id", "1000");
                    context.startActivity(intent);
                });
            } else {
                imageLayout.setVisibility(View.GONE);
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }
        final RadioButton radioButton = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_button"));
        radioButton.setTag(data.id);
        if (data.id.equals(itemData.currentValue)) {
            radioButton.setChecked(true);
        }

        ImageView finalIv = iv;
        if (null != finalIv) {
            finalIv.setOnClickListener(v -> radioButton.setChecked(true));
        }

        TextView tvTitle = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_title"));
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        tvTitle.setText(Utils.getClickableHtml(data.label, context, null, tvTitle.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
        tvTitle.setOnClickListener(v -> radioButton.setChecked(true));

        TextView tvDescription = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_button_description"));
        tvDescription.setVisibility(TextUtils.isEmpty(data.optionDescription) ? View.GONE : View.VISIBLE);
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(data.optionDescription)) {
            tvDescription.setText(Utils.getClickableHtml(data.optionDescription, context, null, tvDescription.getTextSize(), HTML_IMAGE_SCREEN_PADDING));
            tvDescription.setOnClickListener(v -> radioButton.setChecked(true));
        }
        LinearLayout innerLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_layout"));
        final RadioQuestionBean.Options.OptionForm optionForm = data.optionForm;
        if (null != optionForm && radioButton.isChecked()) {
            innerLayout.setVisibility(View.VISIBLE);
            TextView tvIsMustTag = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_is_must"));
            tvIsMustTag.setVisibility(optionForm.isRequired ? View.VISIBLE : View.INVISIBLE);

            EditText editText = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_edittext"));
            editText.setSingleLine(true);
            editText.setText(optionForm.currentValue);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // 在文本改变之前
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // 文本改变时
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 文本改变后
                    optionForm.currentValue = editText.getText().toString();
                }
            });

            Spinner spinner = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_spinner"));
            if (optionForm.type.equals(RadioQuestionBean.OptionFormType.select)) {
                editText.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // 下拉框选择项改变时
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        // 下拉框选择为空时
                    }
                });
                if (null != optionForm.option && optionForm.option.size() > 0) {
                    String[] strings = new String[optionForm.option.size()];
                    for (int i = 0; i < optionForm.option.size(); i++) {
                        strings[i] = optionForm.option.get(i).label;
                    }
                    ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, strings);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                } else {
                    spinner.setVisibility(View.GONE);
                }
            } else if (optionForm.type.equals(RadioQuestionBean.OptionFormType.input)) {
                editText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                editText.setHint(TextUtils.isEmpty(optionForm.placeholder) ? ResourceUtil.getString(context, "tgs_aics_redemption_placeholder") : optionForm.placeholder);
            }
        } else {
            innerLayout.setVisibility(View.GONE);
        }
        // Fires when the button becomes checked through a tap on it or on the image, label or
        // description; the option id becomes the answer and the list is rebound.
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            itemData.currentValue = buttonView.getTag();
            itemData.isCanSubmit(context);
            notifyDataChanged(position);
        });
        return true;
    }


    /**
     * Orders sort options for display: ranked options first in rank order, then the rest in
     * originalOptions order. Example: originalOptions [a, b, c, d] with ranks [c, a] give [c, a,
     * b, d]. A null bean or answer gives an empty list, and an empty ranking gives
     * originalOptions.
     */
    private List<SortQuestionBean.SortOptions> createNewOptions(SortQuestionBean itemBean) {
        List<SortQuestionBean.SortOptions> newOptions = new ArrayList<>();
        if (null != itemBean && null != itemBean.currentValue) {
            List<String> strings = new ArrayList<>();
            if (itemBean.currentValue instanceof List<?>) {
                // 只取 List 中 String 类型的元素
                for (Object item : (List<?>) itemBean.currentValue) {
                    if (item instanceof String) {
                        strings.add((String) item);
                    }
                }
            }
            if (strings.size() > 0) {
                for (String str : strings) {
                    for (SortQuestionBean.SortOptions options : itemBean.originalOptions) {
                        if (str.equals(options.id)) {
                            newOptions.add(options);
                        }
                    }
                }
                List<SortQuestionBean.SortOptions> sortOptions = new ArrayList<>();
                for (SortQuestionBean.SortOptions options : itemBean.originalOptions) {
                    if (!strings.contains(options.id)) {
                        sortOptions.add(options);
                    }
                }
                newOptions.addAll(sortOptions);
            } else {
                newOptions.addAll(itemBean.originalOptions);
            }
        }
        return newOptions;
    }


    /**
     * Copies one saved page object back into the beans of the current page, ending with a full
     * rebind.
     */
    private void fillingDataNext(JSONObject itemBean) {
        for (QuestionnaireCommonBean questionnaireCommonBean : questions) {
            if (isNotNeedDealWithQuestionType(questionnaireCommonBean.questionType)) {
                continue;
            }
            // Every key is scanned for every question, so each question picks up its own entries
            // wherever they sit in the object.
            Iterator<String> keys = itemBean.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = itemBean.opt(key);
                String optionId = "";
                // Only the first two underscore-separated parts are used, so question and row ids
                // must not contain an underscore.
                if (key.contains("_")) {
                    String[] strings = key.split("_");
                    key = strings[0];
                    optionId = strings[1];
                }
                if (key.equals(questionnaireCommonBean.id)) {
                    // Radio: Integer values such as -3 are skipped; "id,text" restores the id and
                    // puts everything after the first comma into that option's form.
                    if (questionnaireCommonBean instanceof RadioQuestionBean && !(value instanceof Integer)) {
                        String strValue = (String) value;
                        if (!TextUtils.isEmpty(strValue)) {
                            if (strValue.contains(",")) {
                                String originalValue = strValue.split(",")[0];
                                questionnaireCommonBean.currentValue = originalValue;
                                String input = strValue.substring(strValue.indexOf(",") + 1);
                                for (RadioQuestionBean.Options options : ((RadioQuestionBean) questionnaireCommonBean).options) {
                                    if (options.id.equals(questionnaireCommonBean.currentValue)) {
                                        if (null != options.optionForm) {
                                            options.optionForm.currentValue = input;
                                        }
                                        break;
                                    }
                                }
                            } else {
                                questionnaireCommonBean.currentValue = value;
                            }
                        }
                    } else if (questionnaireCommonBean instanceof CheckboxQuestionBean && (value instanceof JSONObject)) {
                        // Checkbox: the nested object's keys become the selection and its
                        // non-empty values go into each option's form.
                        CheckboxQuestionBean questionnaireCommonBeanTemp = (CheckboxQuestionBean) questionnaireCommonBean;
                        if (((JSONObject) value).length() > 0) {
                            List<String> optionIds = new ArrayList<>();
                            JSONObject optionDistributionData = itemBean.optJSONObject(key);
                            if (null != optionDistributionData) {
                                Iterator<String> optionDistributionKeys = optionDistributionData.keys();
                                while (optionDistributionKeys.hasNext()) {
                                    String optionDistributionKey = optionDistributionKeys.next();
                                    if (!TextUtils.isEmpty(optionDistributionKey)) {
                                        optionIds.add(optionDistributionKey);
                                        String inputData = ((JSONObject) value).optString(optionDistributionKey);
                                        if (!TextUtils.isEmpty(inputData)) {
                                            for (CheckboxQuestionBean.CheckBoxOptions options : questionnaireCommonBeanTemp.options) {
                                                if (options.id.equals(optionDistributionKey)) {
                                                    if (null != options.optionForm) {
                                                        options.optionForm.currentValue = inputData;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                questionnaireCommonBean.currentValue = optionIds;
                            }
                        }
                    } else if (questionnaireCommonBean instanceof MatrixScaleQuestionBean && !(value instanceof Integer)) {
                        for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) questionnaireCommonBean).rows) {
                            if (null != row && row.id.equals(optionId)) {
                                // Matrix scale keys carry the row id after the underscore; Integer
                                // values are skipped.
                                row.currentValue = (String) value;
                                break;
                            }
                        }
                    } else if (questionnaireCommonBean instanceof FillBlankQuestionBean) {
                        // Fill-blank takes the value as it is, number or empty string included.
                        questionnaireCommonBean.currentValue = value;
                    } else if (questionnaireCommonBean instanceof RegularScaleBean && !(value instanceof Integer)) {
                        questionnaireCommonBean.currentValue = value;
                    } else if (questionnaireCommonBean instanceof SortQuestionBean && value instanceof JSONObject) {
                        SortQuestionBean questionnaireCommonBeanTemp = (SortQuestionBean) questionnaireCommonBean;
                        if (((JSONObject) value).length() > 0) {
                            List<String> optionIds = new ArrayList<>();
                            JSONObject optionDistributionData = itemBean.optJSONObject(key);
                            if (null != optionDistributionData) {
                                Iterator<String> optionDistributionKeys = optionDistributionData.keys();
                                while (optionDistributionKeys.hasNext()) {
                                    // For sort questions, each nested key carries the option id
                                    // after its first "_", and only that part is used as the option id.
                                    String savedOptionKey = optionDistributionKeys.next();
                                    String optionDistributionKey = savedOptionKey.split("_")[1];
                                    if (!TextUtils.isEmpty(optionDistributionKey)) {
                                        optionIds.add(optionDistributionKey);
                                        String inputData = ((JSONObject) value).optString(savedOptionKey);
                                        if (!TextUtils.isEmpty(inputData)) {
                                            for (SortQuestionBean.SortOptions options : questionnaireCommonBeanTemp.options) {
                                                if (options.id.equals(optionDistributionKey)) {
                                                    if (null != options.optionForm) {
                                                        options.optionForm.currentValue = inputData;
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                // The restored ranking is followed by reordering options through
                                // createNewOptions, ranked ones first.
                                questionnaireCommonBean.currentValue = optionIds;
                                ((SortQuestionBean) questionnaireCommonBean).options = createNewOptions((SortQuestionBean) questionnaireCommonBean);
                            }
                        }
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.weight)) {
                        WeightQuestionBean weightQuestionBean = ((WeightQuestionBean) questionnaireCommonBean);
                        JSONObject jsonObject = ((JSONObject) value);
                        if (null != jsonObject) {
                            for (WeightQuestionBean.Row row : weightQuestionBean.rows) {
                                // optDouble gives NaN for a missing id, and NaN > 0 is false, so
                                // missing and zero weights stay unwritten.
                                float weight = (float) jsonObject.optDouble(row.id);
                                if (weight > 0f) {
                                    row.value = weight;
                                    row.isWritten = true;
                                }
                            }
                        }
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                        // 矩阵单选的数据填充
                        MatrixRadioQuestionBean matrixRadioQuestionBean = ((MatrixRadioQuestionBean) questionnaireCommonBean);
                        String optionRowValue;
                        String inputValue = "";
                        if (value instanceof String) {
                            // A "column,text" value puts the column id on the row and the second
                            // comma-separated part into its form map.
                            if (((String) value).contains(",")) {
                                String[] str = ((String) value).split(",");
                                optionRowValue = str[0];
                                inputValue = str[1];
                            } else {
                                optionRowValue = (String) value;
                            }
                            for (MatrixRadioQuestionBean.Row row : matrixRadioQuestionBean.rows) {
                                if (optionId.equals(row.id)) {
                                    row.currentValue = optionRowValue;
                                    // 填入输入文本框文字
                                    if (!TextUtils.isEmpty(inputValue)) {
                                        HashMap<String, String> readyData = new HashMap<>();
                                        readyData.put(optionRowValue, inputValue);
                                        row.currentFormValue = readyData;
                                    }
                                }
                            }
                        }
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
                        MatrixRadioQuestionBean matrixRadioQuestionBean = ((MatrixRadioQuestionBean) questionnaireCommonBean);
                        ArrayList<String> readyData = new ArrayList<>();
                        // Matrix checkbox: the nested object's keys become the row's column list
                        // and the whole object its form map; an empty object leaves the row
                        // unchanged.
                        if (value instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) value;
                            Iterator<String> keys1 = jsonObject.keys();
                            while (keys1.hasNext()) {
                                readyData.add(keys1.next());
                            }
                            if (readyData.isEmpty()) {
                                continue;
                            }
                            for (MatrixRadioQuestionBean.Row row : matrixRadioQuestionBean.rows) {
                                if (row.id.equals(optionId)) {
                                    row.currentValue = readyData;
                                    row.currentFormValue = Utils.jsonToMap(jsonObject);
                                }
                            }
                        }
                    } else if (questionnaireCommonBean instanceof FileUploadBean) {
                        FileUploadBean fileUploadBean = (FileUploadBean) questionnaireCommonBean;
                        // File upload: comma-separated paths that still exist locally are added to
                        // selectedFileList, while currentValue keeps the full string.
                        if (value instanceof String) {
                            fileUploadBean.currentValue = value;
                            for (String path : ((String) value).split(",")) {
                                if (null == fileUploadBean.selectedFileList) {
                                    fileUploadBean.selectedFileList = new ArrayList<>();
                                }
                                File file = new File(path);
                                if (file.exists()) {
                                    FileUploadBean.FileInfo fileInfo = new FileUploadBean.FileInfo();
                                    fileInfo.filePath = path;
                                    fileInfo.fileName = file.getName();
                                    fileInfo.fileSize = Utils.getFileSizeInBytes(context, file);
                                    fileUploadBean.selectedFileList.add(fileInfo);
                                }
                            }
                        }
                    }
                }
            }
        }
        // One full rebind after every key has been applied.
        notifyDataSetChanged();
    }

    /**
     * 填充现有数据并跳转到最后一次填报的页面
     *
     * @param data 现有数据
     */
    public void fillingDataAndJump2LastAnsweredPage(String data) {
        try {
            // 首先把每页的数据按照正序排列
            JSONObject jsonDataSorted = new JSONObject();
            // 数据对象
            JSONObject jsonData = new JSONObject(data);
            // Page keys are sorted as numbers, so "10" comes after "2", and the largest one is the
            // last page to reach. Empty or malformed data throws and is swallowed before anything
            // changes.
            List<Integer> keys = new ArrayList<>();
            Iterator<String> keysTemp = jsonData.keys();
            while (keysTemp.hasNext()) {
                // A page key that is not a number throws NumberFormatException, caught below.
                keys.add(Integer.parseInt(keysTemp.next()));
            }
            Collections.sort(keys);
            for (Integer item : keys) {
                jsonDataSorted.putOpt(String.valueOf(item), jsonData.optJSONObject(String.valueOf(item)));
            }
            int endIndex = keys.get(keys.size() - 1);// 最大索引
            // Each pass fills the page at currentIndex. It then saves that page and loads the next
            // one, so visibility and relation logic run exactly as if the user had paged forward.
            // A page with no saved entry, such as a skipped page, is not filled. The loop ends
            // once currentIndex reaches endIndex.
            for (; ; ) {
                JSONObject jsonObject = jsonDataSorted.optJSONObject(String.valueOf(currentIndex));
                if (null != jsonObject) {
                    fillingDataNext(jsonObject);
                }
                if ((currentIndex + 1) <= endIndex) {
                    saveCurrentPageData();
                    currentIndex++;
                    loadNextPage();
                } else {
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 给回答列表赋值
     *
     * @param data 问题集合
     */
    public void setData(List<QuestionnaireCommonBean> data, boolean displayQuestionNumber, boolean displayQuestionTag) {
        // Splits the list into pages, each ending with its paginator or end item; items after the
        // last breaker form a final page. Example: [q1, q2, P, q3, E] gives {0: [q1, q2, P], 1:
        // [q3, E]}. Entries are added to the existing map, not a cleared one, and then page
        // currentIndex is loaded.
        this.displayQuestionNumber = displayQuestionNumber;
        this.displayQuestionTag = displayQuestionTag;
        if (null != data) {
            int keyIndex = 0;
            List<QuestionnaireCommonBean> bean = new ArrayList<>();
            for (QuestionnaireCommonBean item : data) {
                if (item.questionType.equals(QuestionnaireCommonBean.QuestionType.paginator) || item.questionType.equals(QuestionnaireCommonBean.QuestionType.end)) {
                    bean.add(item);
                    questionMap.put(keyIndex, new ArrayList<>(bean));
                    bean.clear();
                    keyIndex++;
                } else {
                    bean.add(item);
                }
            }
            if (!bean.isEmpty()) {
                questionMap.put(keyIndex, new ArrayList<>(bean));
            }
        }
        totalPageNumber = questionMap.size();
        loadNextPage();
        startTimestamp = System.currentTimeMillis();
    }

    private void loadNextPage() {
        // editTextList is emptied because the previous page's fields are no longer in the list.
        editTextList.clear();
        // A missing page returns without touching questions, so the page already shown stays.
        if (null == this.questionMap || null == this.questionMap.get(currentIndex)) {
            return;
        }
        questions = this.questionMap.get(currentIndex);
        if (null == questions) {
            next();
            return;
        }
        // Beans on pages up to this one are refreshed first, so the hidden checks below are
        // current.
        modelHiddenOrRelationHidden(false);
        // 如果本页只存在分页器，则直接跳过
        List<QuestionnaireCommonBean> temp = new ArrayList<>();
        for (QuestionnaireCommonBean item : questions) {
            if (!item.questionType.equals(QuestionnaireCommonBean.QuestionType.paginator)) {
                temp.add(item);
            }
        }
        // A page holding only paginators, or whose other items are all hidden or relation-hidden,
        // is skipped through next(). Example: [q3 hidden, P] is skipped, while [q3 hidden, q4, P]
        // is shown.
        if (temp.size() <= 0) {
            next();
            return;
        } else {
            boolean isEmpty = true;
            for (QuestionnaireCommonBean bean : temp) {
                if (isEmpty) {
                    if (bean.isHidden || bean.isRelationHidden) {
                        continue;
                    }
                }
                isEmpty = false;
            }
            if (isEmpty) {
                // 本页已经无数据，直接跳过
                next();
                return;
            }
        }
        // 根据后续页面是否还有可见题目，设置本页的分页符或结束按钮
        nextAllPageEndButtonHandle();
        // 检查数据随机化，数据随机化后需要重新刷新数据
        randomSort();
        // The host is told after randomisation and before the list is rebound.
        if (null != listener) {
            listener.onNextPageClick();
        }
        notifyDataSetChanged();
    }

    /**
     * 根据后续页面是否还有可见题目，把本页的分页符设为分页符或结束按钮
     */
    private void nextAllPageEndButtonHandle() {
        // Scans the pages after this one. The first later page with a visible question makes this
        // page's first pagination bean a paginator and returns. A later page without one sets
        // every pagination bean of this page to end and scanning goes on, so the outcome is
        // paginator when any later page has something to show and end otherwise. On the last page
        // nothing changes.
        int index = currentIndex + 1;
        for (; index < totalPageNumber; index++) {
            List<QuestionnaireCommonBean> data = questionMap.get(index);
            if (null != data) {
                // Each pass refreshes every bean against all pages before reading that page's
                // hidden flags.
                modelHiddenOrRelationHidden(true);
                boolean hasSubmitButton = false; // 该页是否存在可见题目
                for (QuestionnaireCommonBean bean : data) {
                    if (!bean.questionType.equals(QuestionnaireCommonBean.QuestionType.paginator) && !bean.questionType.equals(QuestionnaireCommonBean.QuestionType.end)) {
                        if (!hasSubmitButton) {
                            if (bean.isHidden || bean.isRelationHidden) {
                                // 跳过被隐藏的题目
                                continue;
                            }
                        }
                        hasSubmitButton = true;
                    }
                }
                if (hasSubmitButton) {
                    // 后续页面还有可见题目，本页的分页符保持为分页符
                    for (QuestionnaireCommonBean bean : questions) {
                        if (bean instanceof PaginationQuestionBean) {
                            PaginationQuestionBean temp = (PaginationQuestionBean) bean;
                            temp.questionType = QuestionnaireCommonBean.QuestionType.paginator;
                            temp.isEnd = false;
                            return;//只需要修改第一个分页符
                        }
                    }
                } else {
                    // 结束分页符就是提交按钮
                    for (QuestionnaireCommonBean questionnaireCommonBean : questions) {
                        if (questionnaireCommonBean instanceof PaginationQuestionBean) {
                            PaginationQuestionBean bean = (PaginationQuestionBean) questionnaireCommonBean;
                            bean.questionType = QuestionnaireCommonBean.QuestionType.end;
                            bean.isEnd = true;
                        }
                    }
                }
            }
        }
    }

    // 用所有页或当前页的题目刷新每道题的数据
    private void modelHiddenOrRelationHidden(boolean fromAllPages) {
        List<QuestionnaireCommonBean> allQuestions;
        if (fromAllPages) {
            allQuestions = getAllQuestions();
        } else {
            allQuestions = getAllQuestionsFromCurrentPage();
        }
        for (QuestionnaireCommonBean q : allQuestions) {
            q.refreshData(allQuestions);
        }
    }

    /**
     * all shuffles the whole list. partial shuffles only the options whose ids are in randomIds
     * among their own positions, and the rest keep their places. Example: [a, b, c, d] with
     * randomIds [b, d] becomes [a, d, c, b] or stays as it was.
     */
    private void radioOptionsRandomLogic(RadioQuestionBean item) {
        if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
            // 全部随机
            Collections.shuffle(item.options);
        } else if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                && item.optionsRandom.randomIds != null && item.optionsRandom.randomIds.length > 0) {
            // 部分随机
            // 取出所有选项的id
            List<String> copyOption = new ArrayList<>();
            for (RadioQuestionBean.Options op : item.options) {
                if (op == null) continue;
                copyOption.add(op.id);
            }

            //记住需要洗牌的数据下标
            List<Integer> indexList = findShuffleIndexFromList(copyOption, item.optionsRandom.randomIds);
            //新建一个洗牌后的list
            List<RadioQuestionBean.Options> newOptions = new ArrayList<>();
            for (int index : indexList) {
                newOptions.add(item.options.get(index));
            }
            //洗牌
            Collections.shuffle(newOptions);
            //更新到原始list
            for (int i = 0; i < indexList.size(); i++) {
                item.options.set(indexList.get(i), newOptions.get(i));
            }
        }
    }

    /**
     * Same rules as radioOptionsRandomLogic, applied to checkbox options.
     */
    private void checkboxOptionsRandomLogic(CheckboxQuestionBean item) {
        if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
            // 全部随机
            Collections.shuffle(item.options);
        } else if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                && item.optionsRandom.randomIds != null && item.optionsRandom.randomIds.length > 0) {
            // 部分随机
            // 取出所有选项的id
            List<String> copyOption = new ArrayList<>();
            for (CheckboxQuestionBean.CheckBoxOptions op : item.options) {
                if (op == null) continue;
                copyOption.add(op.id);
            }

            //记住需要洗牌的数据下标
            List<Integer> indexList = findShuffleIndexFromList(copyOption, item.optionsRandom.randomIds);
            //新建一个洗牌后的list
            List<CheckboxQuestionBean.CheckBoxOptions> newOptions = new ArrayList<>();
            for (int index : indexList) {
                newOptions.add(item.options.get(index));
            }
            //洗牌
            Collections.shuffle(newOptions);
            //更新到原始list
            for (int i = 0; i < indexList.size(); i++) {
                item.options.set(indexList.get(i), newOptions.get(i));
            }
        }
    }

    /**
     * Same rules as radioOptionsRandomLogic, applied to sort options.
     */
    private void sortOptionsRandomLogic(SortQuestionBean item) {
        if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
            // 全部随机
            Collections.shuffle(item.options);
        } else if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                && item.optionsRandom.randomIds != null && item.optionsRandom.randomIds.length > 0) {
            // 部分随机
            // 取出所有选项的id
            List<String> copyOption = new ArrayList<>();
            for (SortQuestionBean.SortOptions op : item.options) {
                if (op == null) continue;
                copyOption.add(op.id);
            }

            //记住需要洗牌的数据下标
            List<Integer> indexList = findShuffleIndexFromList(copyOption, item.optionsRandom.randomIds);
            //新建一个洗牌后的list
            List<SortQuestionBean.SortOptions> newOptions = new ArrayList<>();
            for (int index : indexList) {
                newOptions.add(item.options.get(index));
            }
            //洗牌
            Collections.shuffle(newOptions);
            //更新到原始list
            for (int i = 0; i < indexList.size(); i++) {
                item.options.set(indexList.get(i), newOptions.get(i));
            }
        }
    }

    /**
     * Same rules applied to matrix scale rows through rowRandom.
     */
    private void matrixScaleRowsRandomLogic(MatrixScaleQuestionBean item) {
        if (item.rowRandom != null) {
            if (item.rowRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
                // 全部随机
                Collections.shuffle(item.rows);
            } else if (item.rowRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                    && item.rowRandom.randomIds != null && item.rowRandom.randomIds.length > 0) {
                // 部分随机
                // 取出所有行的id
                List<String> copyOption = new ArrayList<>();
                for (MatrixScaleQuestionBean.Rows op : item.rows) {
                    if (op == null) continue;
                    copyOption.add(op.id);
                }

                //记住需要洗牌的数据下标
                List<Integer> indexList = findShuffleIndexFromList(copyOption, item.rowRandom.randomIds);
                //新建一个洗牌后的list
                List<MatrixScaleQuestionBean.Rows> newRows = new ArrayList<>();
                for (int index : indexList) {
                    newRows.add(item.rows.get(index));
                }
                //洗牌
                Collections.shuffle(newRows);
                //更新到原始list
                for (int i = 0; i < indexList.size(); i++) {
                    item.rows.set(indexList.get(i), newRows.get(i));
                }
            }
        }
    }

    /**
     * Fills each group's options from the question's options in option order, shuffling inside a
     * group when it is random, then shuffles the groups when the setting asks. Options in no group
     * are then appended as one nameless group each, after all groups and never shuffled. Example:
     * options [a, b, c] with one group holding b give groups [G{b}, {a}, {c}].
     */
    private void radioOptionGroupsLogic(RadioQuestionBean item) {
        // noBlocks starts as a copy of all options; each grouped option is removed from it,
        // leaving the ungrouped ones.
        List<RadioQuestionBean.Options> noBlocks = new ArrayList<>(item.options);
        for (RadioQuestionBean.OptionGroup optionGroup : item.optionGroups) {
            if (optionGroup.options == null) optionGroup.options = new ArrayList<>();
            for (RadioQuestionBean.Options op : item.options) {
                if (Arrays.asList(optionGroup.optionIds).contains(op.id)) {
                    optionGroup.options.add(op);
                    noBlocks.remove(op);
                }
            }
            if (optionGroup.isRandom) {
                Collections.shuffle(optionGroup.options);
            }
        }

        if (item.optionGroupsSetting.isRandom) {
            Collections.shuffle(item.optionGroups);
        }

        if (noBlocks.size() > 0) {
            for (RadioQuestionBean.Options op : noBlocks) {
                RadioQuestionBean.OptionGroup noBlocksBean = new RadioQuestionBean.OptionGroup();
                List<RadioQuestionBean.Options> temp = new ArrayList<>();
                temp.add(op);
                noBlocksBean.options = temp;
                item.optionGroups.add(noBlocksBean);
            }
        }
    }

    /**
     * Same steps as radioOptionGroupsLogic, for checkbox options.
     */
    private void checkboxOptionGroupsLogic(CheckboxQuestionBean item) {
        List<CheckboxQuestionBean.CheckBoxOptions> noBlocks = new ArrayList<>(item.options);
        for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : item.optionGroups) {
            if (optionGroup.options == null) optionGroup.options = new ArrayList<>();
            for (CheckboxQuestionBean.CheckBoxOptions op : item.options) {
                if (Arrays.asList(optionGroup.optionIds).contains(op.id)) {
                    optionGroup.options.add(op);
                    noBlocks.remove(op);
                }
            }
            if (optionGroup.isRandom) {
                Collections.shuffle(optionGroup.options);
            }
        }

        if (item.optionGroupsSetting.isRandom) {
            Collections.shuffle(item.optionGroups);
        }

        if (noBlocks.size() > 0) {
            for (CheckboxQuestionBean.CheckBoxOptions op : noBlocks) {
                CheckboxQuestionBean.CheckboxOptionGroup noBlocksBean = new CheckboxQuestionBean.CheckboxOptionGroup();
                List<CheckboxQuestionBean.CheckBoxOptions> temp = new ArrayList<>();
                temp.add(op);
                noBlocksBean.options = temp;
                item.optionGroups.add(noBlocksBean);
            }
        }
    }

    /**
     * Puts matrix scale rows into their groups by rowIds and gives each ungrouped row its own
     * nameless group; nothing is shuffled here.
     */
    private void matrixScaleOptionGroupsLogic(MatrixScaleQuestionBean item) {
        List<MatrixScaleQuestionBean.Rows> noBlocks = new ArrayList<>(item.rows);
        for (MatrixScaleQuestionBean.MatrixScaleOptionGroup optionGroup : item.optionGroups) {
            if (optionGroup.rows == null) optionGroup.rows = new ArrayList<>();
            for (MatrixScaleQuestionBean.Rows op : item.rows) {
                if (Arrays.asList(optionGroup.rowIds).contains(op.id)) {
                    optionGroup.rows.add(op);
                    noBlocks.remove(op);
                }
            }
        }

        if (noBlocks.size() > 0) {
            for (MatrixScaleQuestionBean.Rows op : noBlocks) {
                MatrixScaleQuestionBean.MatrixScaleOptionGroup noBlocksBean = new MatrixScaleQuestionBean.MatrixScaleOptionGroup();
                List<MatrixScaleQuestionBean.Rows> temp = new ArrayList<>();
                temp.add(op);
                noBlocksBean.rows = temp;
                item.optionGroups.add(noBlocksBean);
            }
        }
    }

    /**
     * Runs on each page load for the current page. For radio, checkbox and sort, options marked
     * isHidden are removed from options for good before grouping or shuffling; matrix scale rows
     * are not filtered. When option groups exist, the group logic runs in place of the plain
     * shuffle.
     */
    private void randomSort() {
        for (QuestionnaireCommonBean q : questions) {
            if (q.questionType.equals(QuestionnaireCommonBean.QuestionType.radio) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.checkbox) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.sort) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.scoreRadio) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)) {
                if (q instanceof RadioQuestionBean) {
                    RadioQuestionBean item = (RadioQuestionBean) q;

                    //1 先排除掉隐藏选项，后续的随机都在这个基础上进行
                    //2 有无选项分组，有则按照先分组组内随机然后对分组随机，无按照实际选项随机
                    List<RadioQuestionBean.Options> displayedOptions = new ArrayList<>();
                    for (RadioQuestionBean.Options op : item.options) {
                        if (op == null) continue;
                        if (!op.isHidden)
                            displayedOptions.add(op);
                    }
                    item.options = displayedOptions;

                    if (item.optionGroups != null && item.optionGroups.size() > 0) {
                        radioOptionGroupsLogic(item);
                    } else {
                        radioOptionsRandomLogic(item);
                    }

                } else if (q instanceof CheckboxQuestionBean) {
                    CheckboxQuestionBean item = (CheckboxQuestionBean) q;

                    //1 先排除掉隐藏选项，后续的随机都在这个基础上进行
                    //2 有无选项分组，有则按照先分组组内随机然后对分组随机，无按照实际选项随机
                    List<CheckboxQuestionBean.CheckBoxOptions> displayedOptions = new ArrayList<>();
                    for (CheckboxQuestionBean.CheckBoxOptions op : item.options) {
                        if (op == null) continue;
                        if (!op.isHidden)
                            displayedOptions.add(op);
                    }
                    item.options = displayedOptions;

                    if (item.optionGroups != null && item.optionGroups.size() > 0) {
                        checkboxOptionGroupsLogic(item);
                    } else {
                        checkboxOptionsRandomLogic(item);
                    }


                } else if (q instanceof MatrixScaleQuestionBean) {
                    MatrixScaleQuestionBean item = (MatrixScaleQuestionBean) q;

                    if (item.optionGroups != null && item.optionGroups.size() > 0) {
                        matrixScaleOptionGroupsLogic(item);
                    } else {
                        matrixScaleRowsRandomLogic(item);
                    }


                } else if (q instanceof SortQuestionBean) {
                    SortQuestionBean item = (SortQuestionBean) q;

                    //1 先排除掉隐藏的选项
                    //2 随机
                    List<SortQuestionBean.SortOptions> displayedOptions = new ArrayList<>();
                    for (SortQuestionBean.SortOptions op : item.options) {
                        if (op == null) continue;
                        if (!op.isHidden)
                            displayedOptions.add(op);
                    }
                    item.options = displayedOptions;
                    // Sort's originalOptions then takes the shuffled order, which createNewOptions
                    // and the clear link restore from later.
                    sortOptionsRandomLogic(item);

                    //保存随机后的选项顺序
                    item.originalOptions = item.options;
                }
            }
        }
    }

    public void setButtonClickListener(IQuestionnaireRecyclerButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Description items need nothing here: commonDealWith already renders their original title and
     * description.
     */
    private void descriptionOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean question) {
    }
}
