package com.renrovan.aics.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.FileUploadBean;
import com.renrovan.aics.bean.questionnaire.FillBlankQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.PaginationQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.RegularScaleBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapter that shows one page of a questionnaire at a time. setData splits the full question list
 * into pages in questionMap, and questions always holds the page at currentIndex.
 */
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    public interface IQuestionnaireRecyclerButtonClickListener {
        void onNextPageClick();

        void onSmoothToPosition(int position);

        void onSubmitClick(String data);
    }

    private final Context context;
    private long startTimestamp;
    /**
     * Points at the current page's list inside questionMap. Changes made here, such as reordering
     * or end-marker flags, also change the stored page.
     */
    private List<QuestionnaireCommonBean> questions;
    private int currentIndex;
    private Map<Integer, List<QuestionnaireCommonBean>> questionMap;
    private IQuestionnaireRecyclerButtonClickListener listener;
    private int totalPageNumber;
    private boolean displayQuestionNumber;
    private boolean displayQuestionTag;
    /**
     * Cleared on every page load so it only ever holds edit fields from the current page.
     */
    private final List<EditText> editTextList = new ArrayList<>();

    @Override
    public int getItemCount() {
        return questions.size();
    }

    /**
     * Binds one option row of a single-choice question. Returns false only when the view or the
     * option is null. The optional inner form, either a text input or a select, is shown only
     * while this option is checked.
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
        // The option id is stored as the tag so the checked-change listener can copy it into
        // itemData.currentValue.
        final RadioButton radioButton = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_button"));
        radioButton.setTag(data.id);
        // The checked state is restored before the change listener below is attached, so this
        // restore does not pass through that listener.
        if (data.id.equals(itemData.currentValue)) {
            radioButton.setChecked(true);
        }

        ImageView finalIv = iv;
        if (null != finalIv) {
            finalIv.setOnClickListener(v -> radioButton.setChecked(true));
        }

        TextView tvTitle = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_title"));
        tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        tvTitle.setText(Utils.getClickableHtml(data.label, context, null, tvTitle.getTextSize(), 40));
        // Tapping the title, description or image selects the option, the same as tapping the
        // radio button.
        tvTitle.setOnClickListener(v -> radioButton.setChecked(true));

        TextView tvDescription = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_radio_button_description"));
        tvDescription.setVisibility(TextUtils.isEmpty(data.optionDescription) ? View.GONE : View.VISIBLE);
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(data.optionDescription)) {
            tvDescription.setText(Utils.getClickableHtml(data.optionDescription, context, null, tvDescription.getTextSize(), 40));
            tvDescription.setOnClickListener(v -> radioButton.setChecked(true));
        }
        LinearLayout innerLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_layout"));
        final RadioQuestionBean.Options.OptionForm optionForm = data.optionForm;
        // The inner form is built only for the checked option. Selecting another option triggers
        // notifyDataChanged, which rebinds the row and shows or hides this block.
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
                // With no options to offer, the spinner is hidden even for a select-type form.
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
        // A user check stores the option id, re-runs the submit check and refreshes the row so the
        // inner form follows the selection.
        radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            itemData.currentValue = buttonView.getTag();
            itemData.isCanSubmit(context);
            notifyDataChanged(position);
        });
        return true;
    }


    /**
     * Orders sort options for display. Ids already in currentValue come first, in the order they
     * are listed there, and the other options follow in their original order. For example, with
     * original [a,b,c,d] and currentValue ["c","a"], the result is [c,a,b,d]. A null bean or a
     * null currentValue gives an empty list. A non-list value, or a list with no String items,
     * gives the original order.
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
     * Copies one page of saved answers back into the beans of the current page. A key of the form
     * "<questionId>_<optionId>" is split, so "12_3" matches question "12" with row or option "3".
     * A key without "_" leaves the option id empty. Types listed in isNotNeedDealWithQuestionType
     * are skipped.
     */
    private void fillingDataNext(JSONObject itemBean) {
        for (QuestionnaireCommonBean questionnaireCommonBean : questions) {
            if (isNotNeedDealWithQuestionType(questionnaireCommonBean.questionType)) {
                continue;
            }
            Iterator<String> keys = itemBean.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = itemBean.opt(key);
                String optionId = "";
                if (key.contains("_")) {
                    String[] strings = key.split("_");
                    key = strings[0];
                    optionId = strings[1];
                }
                if (key.equals(questionnaireCommonBean.id)) {
                    if (questionnaireCommonBean instanceof RadioQuestionBean && !(value instanceof Integer)) {
                        String strValue = (String) value;
                        if (!TextUtils.isEmpty(strValue)) {
                            // A single-choice answer with text typed into its inner form is stored
                            // as "optionId,text". For "b,other fruit", currentValue becomes "b"
                            // and the inner form of option b gets "other fruit". Only the first
                            // comma separates the two parts, so the typed text may itself contain
                            // commas.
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
                        CheckboxQuestionBean questionnaireCommonBeanTemp = (CheckboxQuestionBean) questionnaireCommonBean;
                        // For multiple choice, the keys of the nested object are the selected
                        // option ids, kept in that object's key order. A non-empty string value
                        // under a key is the text typed into that option's inner form.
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
                        // A matrix scale answer goes to the single row whose id equals the
                        // option-id part of the key.
                        for (MatrixScaleQuestionBean.Rows rows1 : ((MatrixScaleQuestionBean) questionnaireCommonBean).rows) {
                            if (null != rows1 && rows1.id.equals(optionId)) {
                                rows1.currentValue = (String) value;
                                break;
                            }
                        }
                    } else if (questionnaireCommonBean instanceof FillBlankQuestionBean) {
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
                                    // after its first "_", and only that part is used.
                                    String optionDistributionKey = optionDistributionKeys.next().split("_")[1];
                                    if (!TextUtils.isEmpty(optionDistributionKey)) {
                                        optionIds.add(optionDistributionKey);
                                        String inputData = ((JSONObject) value).optString(optionDistributionKey);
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
                                questionnaireCommonBean.currentValue = optionIds;
                                ((SortQuestionBean) questionnaireCommonBean).options = createNewOptions((SortQuestionBean) questionnaireCommonBean);
                            }
                        }
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.weight)) {
                        WeightQuestionBean weightQuestionBean = ((WeightQuestionBean) questionnaireCommonBean);
                        JSONObject jsonObject = ((JSONObject) value);
                        if (null != jsonObject) {
                            for (WeightQuestionBean.Row row : weightQuestionBean.rows) {
                                // optDouble returns NaN for a missing id, and NaN > 0 is false.
                                // Rows with no saved weight, or a weight of zero or below,
                                // therefore keep their current value and stay unwritten.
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
                            // A matrix radio value is "optionId" or "optionId,text". Only the part
                            // between the first and second comma is taken as the text, and it is
                            // stored keyed by the chosen option id.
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
                        if (value instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) value;
                            Iterator<String> keys1 = jsonObject.keys();
                            while (keys1.hasNext()) {
                                readyData.add(keys1.next());
                            }
                            // An empty object means no selection for this row. Skip to the next
                            // saved key.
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
                        if (value instanceof String) {
                            fileUploadBean.currentValue = value;
                            // A file answer is a comma-separated list of local paths. Only paths
                            // that still exist on the device are added to selectedFileList, which
                            // is created when first needed. currentValue keeps the full string
                            // regardless.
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
        // One full refresh after every saved key has been applied to the current page.
        notifyDataSetChanged();
    }

    /**
     * 填充现有数据并跳转到最后一次填报的页面
     *
     * @param data 现有数据
     */
    public void fillingDataAndJump2LastAnsweredPage(String data) {
        // Restores saved answers page by page and stops on the highest saved page. Any failure is
        // swallowed. This includes a page key that is not an integer, and empty data, where
        // keys.get(-1) throws. In either case the adapter stays wherever the loop had reached.
        try {
            // 首先把每页的数据按照正序排列
            JSONObject jsonDataSorted = new JSONObject();
            // 数据对象
            JSONObject jsonData = new JSONObject(data);
            List<Integer> keys = new ArrayList<>();
            Iterator<String> keysTemp = jsonData.keys();
            while (keysTemp.hasNext()) {
                keys.add(Integer.parseInt(keysTemp.next()));
            }
            // Page keys are sorted numerically, so "10" comes after "9", unlike a string sort.
            Collections.sort(keys);
            for (Integer item : keys) {
                jsonDataSorted.putOpt(String.valueOf(item), jsonData.optJSONObject(String.valueOf(item)));
            }
            int endIndex = keys.get(keys.size() - 1);// 最大索引
            // Each pass fills the page at currentIndex. It then saves that page and loads the next
            // one, so visibility and relation logic run exactly as if the user had paged forward.
            // A page with no saved entry passes null to fillingDataNext. The loop ends once
            // currentIndex reaches endIndex.
            for (; ; ) {
                JSONObject jsonObject = jsonDataSorted.optJSONObject(String.valueOf(currentIndex));
                fillingDataNext(jsonObject);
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
        // Splits the flat list into pages. A page ends with, and includes, a paginator or end
        // item. For example, [q1,q2,P,q3,E] becomes page 0 = [q1,q2,P] and page 1 = [q3,E].
        // Questions after the last separator form one more page. Existing entries in questionMap
        // are not cleared, so equal page indexes are overwritten.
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
        // Starts the timer only after the first page has loaded.
        startTimestamp = System.currentTimeMillis();
    }

    /**
     * Shows the page at currentIndex. A page holding only a paginator, or with every non-paginator
     * question hidden, is passed over through next() instead of being shown. A missing page entry
     * simply returns.
     */
    private void loadNextPage() {
        editTextList.clear();
        if (null == this.questionMap || null == this.questionMap.get(currentIndex)) {
            return;
        }
        questions = this.questionMap.get(currentIndex);
        if (null == questions) {
            next();
            return;
        }
        // Applies hidden and relation-hidden flags before the emptiness checks below, since those
        // checks depend on them.
        modelHiddenOrRelationHidden(false);
        // 如果本页只存在分页器，则直接跳过
        List<QuestionnaireCommonBean> temp = new ArrayList<>();
        for (QuestionnaireCommonBean item : questions) {
            if (!item.questionType.equals(QuestionnaireCommonBean.QuestionType.paginator)) {
                temp.add(item);
            }
        }
        if (temp.size() <= 0) {
            next();
            return;
        } else {
            boolean isEmpty = true;
            for (QuestionnaireCommonBean bean : temp) {
                // Once one visible question is found the flag stays false, and hidden items after
                // it no longer matter.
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
        // The listener is told before the final refresh, so it can react, for example by
        // scrolling, while the new page is being bound.
        if (null != listener) {
            listener.onNextPageClick();
        }
        notifyDataSetChanged();
    }

    /**
     * 根据后续页面是否还有可见题目，把本页的分页符设为分页符或结束按钮
     */
    private void nextAllPageEndButtonHandle() {
        int index = currentIndex + 1;
        for (; index < totalPageNumber; index++) {
            List<QuestionnaireCommonBean> data = questionMap.get(index);
            if (null != data) {
                // Visibility flags are refreshed before each later page is inspected, because
                // relation hiding can depend on current answers.
                modelHiddenOrRelationHidden(true);
                boolean hasSubmitButton = false; // 该页是否存在可见题目
                for (QuestionnaireCommonBean bean : data) {
                    // Paginator and end items are ignored, so a page made only of separators
                    // counts as having no visible questions.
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

}
