package com.renrovan.aics.adapter;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.FileUploadBean;
import com.renrovan.aics.bean.questionnaire.FillBlankQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.RegularScaleBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.thirdtool.nps.NewNpsRatingBar;
import com.renrovan.aics.thirdtool.ratingbar.NewBaseRatingBar;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.renrovan.aics.widget.CustomRadioButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds the question views and turns the bean answers into submit JSON. An unanswered question or
 * matrix row is always stored as the number -3.
 */
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {


    private final Context context;
    private int currentIndex;
    /**
     * Answers from every saved page merged into one object. A later save overwrites earlier keys
     * of the same name.
     */
    private JSONObject finalSubmitJsonData;

    /**
     * The same answers grouped per page, keyed by the page index as a string.
     */
    private JSONObject finalSubmitJsonDataWithPage;
    private List<QuestionnaireCommonBean> questions;

    /**
     * Scale drawn as a row of numbered round buttons, one per option, each tagged with its option
     * id.
     */
    private View buildRegularScaleNumberRadio(RegularScaleBean regularScaleBean, int position) {
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        for (int radioGroupIndex = 0; radioGroupIndex < regularScaleBean.options.size(); radioGroupIndex++) {
            // Each button sits in its own weighted parent so the buttons share the row width
            // equally and stay centred.
            LinearLayout radioButtonParent = new LinearLayout(context);
            radioButtonParent.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            radioButtonParent.setGravity(Gravity.CENTER);
            radioGroup.addView(radioButtonParent);
            CustomRadioButton radioButton = new CustomRadioButton(context);
            radioButton.setTag(regularScaleBean.options.get(radioGroupIndex).id);
            // The checked state is set before the listener is attached, so restoring a saved
            // answer does not write back to the bean or trigger a refresh.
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
            // The listener copies the tag (an option id) into the bean, updates its submit state,
            // then refreshes the row.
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
     * Icon rating bar for the "star", "thumb" and "heart" display types. Any other type keeps the
     * bar's default drawables.
     */
    private View buildRegularScaleOther(RegularScaleBean regularScaleBean, int position) {
        boolean isHalfScore = regularScaleBean.isHalfScore;
        // One icon per option. In half-score mode the bar has half steps, so option index i stands
        // for rating (i + 1) / 2.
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
            // Restores the saved answer by finding the position of its option id. An unknown id
            // leaves the bar empty.
            for (int i = 0; i < numberOfStar; i++) {
                if (regularScaleBean.currentValue.equals(regularScaleBean.options.get(i).id)) {
                    if (isHalfScore) {
                        // Worked example: option index 4 gives rating 2.5, and index 5 gives
                        // rating 3.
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

            // A value that may need a half step opens the half/whole picker instead of saving at
            // once.
            if (shouldBeSolid) {
                showPopupWindow(newBaseRatingBar, rating, regularScaleBean, position, regularScaleBean.scoreDisplayType, null);
            } else {
                // Ratings below one are raised to one, so the lowest option is saved rather than
                // no answer.
                if (rating < 1) {
                    rating = 1;
                }
                // In this branch rating n maps to option index n - 1.
                regularScaleBean.currentValue = regularScaleBean.options.get((int) rating - 1).id;
                regularScaleBean.isCanSubmit(context);
                notifyDataChanged(position);
            }
        });
        return newBaseRatingBar;

    }

    /**
     * Pops up a 200dp text box centred under the anchor for a matrix-radio option that takes extra
     * text.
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
                // The map is created on first input. Text is kept per column id, which is the key
                // saveCurrentPageData looks up.
                if (row.currentFormValue == null) {
                    row.currentFormValue = new HashMap<>();
                }
                row.currentFormValue.put(columnId, s.toString());
            }
        });
        editText.setLayoutParams(new LayoutParams(Utils.dp(context, 200), LayoutParams.WRAP_CONTENT));
        // Half of the width left over beside the box, used to centre it under the anchor.
        int widthMargin = (anchor.getWidth() - Utils.dp(context, 200)) / 2;
        final PopupWindow popupWindow = new PopupWindow(editText, Utils.dp(context, 200), WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        int xOffset = widthMargin;
        int yOffset = 0;
        popupWindow.showAsDropDown(anchor, xOffset, yOffset);
    }

    /**
     * Shows a picker above the touched icon that offers a half or a whole value. The choice is
     * written to the bean for a regular scale, or to the given row for a matrix scale.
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
            // The touched icon is the (rating - 1)th partial view; the popup is centred on it.
            View needPopView = (View) newBaseRatingBar.getPartialViews().get((int) rating - 1);

            // The popup is measured before it is shown, because its size is needed to work out the
            // offsets.
            view.measure(0, 0);
            xOffset = needPopView.getLeft() + needPopView.getWidth() / 2 - (view.getMeasuredWidth() / 2);
            // A negative offset of popup height plus bar height puts the popup above the bar
            // instead of below it.
            yOffset = -(view.getMeasuredHeight() + newBaseRatingBar.getMeasuredHeight());
            popupWindow.showAsDropDown(newBaseRatingBar, xOffset, yOffset);
            popHalfStar.setOnClickListener(v -> {
                popupWindow.dismiss();
                // Half choice: rating 3 becomes 2.5, which is option index (2.5 * 2) - 1 = 4.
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
                // Whole choice: rating 3 is kept as 3, which is option index (3 * 2) - 1 = 5,
                // matching the (i + 1) / 2 rule used when restoring.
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
     * Slider scale. Slider position i selects option i and shows that option's value as its label.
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
        // The maximum is size - 1 because positions start at zero.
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
            // A negative position means nothing is selected and is stored as an empty string.
            // saveCurrentPageData then submits it as -3.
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
     * Scale drawn as icon-only radio buttons; the text size of zero hides the labels.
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
        // The checked id is a view id, so the option id is read from the tag of the found button.
        radioGroup.setOnCheckedChangeListener(((group, checkedId) -> {
            regularScaleBean.currentValue = ((RadioButton) group.findViewById(checkedId)).getTag();
            regularScaleBean.isCanSubmit(context);
            notifyDataChanged(position);
        }));
        return radioGroup;
    }

    /**
     * Titles, descriptions, paginators and end markers carry no answer and are never submitted.
     */
    public static boolean isNotNeedDealWithQuestionType(String questionType) {
        return questionType.equals(QuestionnaireCommonBean.QuestionType.title)
                || questionType.equals(QuestionnaireCommonBean.QuestionType.description)
                || questionType.equals(QuestionnaireCommonBean.QuestionType.paginator)
                || questionType.equals(QuestionnaireCommonBean.QuestionType.end);
    }

    public boolean publicSaveCurrentPageData() {
        return saveCurrentPageData();
    }

    /**
     * Collects the answers on the current question list into one page object, then merges it into
     * both result objects. Returns false if any step throws, and the page is then not merged.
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
                // Hidden questions are skipped, so they add no key at all, not even -3.
                if (!isNotNeedDealWithQuestionType(questionnaireCommonBean.questionType) && !questionnaireCommonBean.isHidden) {
                    // 单选题若选中项带填空内容，则以 "选项id,填空内容" 的形式提交
                    if (questionnaireCommonBean instanceof RadioQuestionBean) {
                        // Radio answers with extra text become "optionId,text". For example,
                        // option "a3" with text "blue" is sent as "a3,blue".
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
                        // A null or empty answer list counts as unanswered.
                        if (questionnaireCommonBean.currentValue != null
                                && !(questionnaireCommonBean.currentValue instanceof List && ((List) questionnaireCommonBean.currentValue).size() <= 0)) {
                            CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                            JSONObject tempJsonObject = new JSONObject();
                            List<String> tempStringList = new ArrayList<>();
                            // Only String entries of the list are kept as selected ids.
                            if (checkboxQuestionBean.currentValue instanceof List) {
                                for (Object o : (List) checkboxQuestionBean.currentValue) {
                                    if (o instanceof String) {
                                        tempStringList.add((String) o);
                                    }
                                }
                            }
                            // The output object is keyed by option id, in option order, with the
                            // option's extra text or "" as the value.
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
                        // An empty fill-in is sent as "" rather than -3.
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
                        if (questionnaireCommonBean.currentValue != null && !TextUtils.isEmpty((String) questionnaireCommonBean.currentValue)) {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, questionnaireCommonBean.currentValue);
                        } else {
                            jsonObjectWithStringKey.put(questionnaireCommonBean.id, -3);
                        }
                    } else if (questionnaireCommonBean.questionType
                            .equals(QuestionnaireCommonBean.QuestionType.weight)) {
                        JSONObject weightAllRows = new JSONObject();
                        WeightQuestionBean weightQuestionBean = (WeightQuestionBean) questionnaireCommonBean;
                        for (WeightQuestionBean.Row row : weightQuestionBean.rows) {
                            weightAllRows.put(row.id, row.value);
                        }
                        jsonObjectWithStringKey.put(questionnaireCommonBean.id, weightAllRows);
                    } else if (questionnaireCommonBean.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                        MatrixRadioQuestionBean matrixRadioQuestionBean = (MatrixRadioQuestionBean) questionnaireCommonBean;
                        for (MatrixRadioQuestionBean.Row row : matrixRadioQuestionBean.rows) {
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
                            // Position counter starting at one. Keys are
                            // "sort<position>_<optionId>", so the ranking order survives the
                            // unordered JSON object. For example, the second-ranked "b" gives
                            // "sort2_b".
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
                        // The file-upload value is passed through unchanged, with no unanswered
                        // marker.
                        FileUploadBean fileUploadBean = (FileUploadBean) questionnaireCommonBean;
                        jsonObjectWithStringKey.put(fileUploadBean.id, fileUploadBean.currentValue);
                    }
                }

            }

            // Merges this page into the overall answers, replacing any earlier value under the
            // same key.
            for (Iterator iterator = jsonObjectWithStringKey.keys(); iterator.hasNext(); ) {
                String key = (String) iterator.next();
                finalSubmitJsonData.put(key, jsonObjectWithStringKey.get(key));
            }
            // Stores the page under its index so each page's answers stay retrievable on their
            // own.
            finalSubmitJsonDataWithPage.putOpt(String.valueOf(currentIndex), jsonObjectWithStringKey);

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return false;
        }
        return true;
    }


}
