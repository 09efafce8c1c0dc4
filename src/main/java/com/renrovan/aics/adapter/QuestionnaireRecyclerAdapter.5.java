package com.renrovan.aics.adapter;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {
    private final Context context;

    /**
     * Click handler for a checkbox cell of a matrix checkbox question: keeps mutually exclusive
     * columns consistent and records the selection on the row.
     */
    @SuppressWarnings("unchecked")
    void _lambda$addMatrixCheckBoxOptionLayout$13$com_renrovan_aics_adapter_QuestionnaireRecyclerAdapter(List rowList, MatrixRadioQuestionBean questionnaireCommonBean, int positionKey, List<List<CheckBox>> checkBoxList, CheckBox otherCheckbox, int questionIndex, View view) {
        // The tag holds this checkbox's row index, so the row is read from the tag rather than
        // from the captured values.
        boolean isCheckBtn = ((CheckBox) view).isChecked();
        int currentPosition = (int) view.getTag();
        if (isCheckBtn) {
            // The row's value list is created on first check, so a row never touched keeps a null
            // value.
            if (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue == null) {
                ((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue = new ArrayList<>();
            }
            // A mutually exclusive column must be the only selection in its row. Every other box
            // in the row is unchecked and the row's list is emptied before this column's id is
            // added, so the row ends up holding exactly one id.
            if (questionnaireCommonBean.columns.get(positionKey).optionMutex) {
                for (int i = 0; i < checkBoxList.get(currentPosition).size(); i++) {
                    if (i != positionKey) {
                        ((CheckBox) checkBoxList.get(currentPosition).get(i)).setChecked(false);
                        ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).clear();
                    }
                }
                ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).add(questionnaireCommonBean.columns.get(positionKey).id);
            } else {
                // For an ordinary column, any exclusive column already checked in the same row is
                // unchecked and its id removed first. This keeps an exclusive answer from
                // coexisting with ordinary ones. Other ordinary selections stay as they are.
                for (int i = 0; i < checkBoxList.get(currentPosition).size(); i++) {
                    if (((CheckBox) checkBoxList.get(currentPosition).get(i)).isChecked()) {
                        if (questionnaireCommonBean.columns.get(i).optionMutex) {
                            ((CheckBox) checkBoxList.get(currentPosition).get(i)).setChecked(false);
                            ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).remove(questionnaireCommonBean.columns.get(i).id);
                        }
                    }
                }
                ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).add(questionnaireCommonBean.columns.get(positionKey).id);
            }
            // A column with an attached form opens the text popup as soon as it is checked. Any
            // text already entered for this column on this row is passed in to prefill it.
            if (questionnaireCommonBean.columns.get(positionKey).optionForm != null) {
                HashMap<String, String> currentFormValueMap = ((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentFormValue;
                // This falls back to an empty string when the row has no saved form values yet.
                // The map lookup can still yield null when the map exists but this column has no
                // entry.
                String currentFormValue = "";
                if (currentFormValueMap != null) {
                    currentFormValue = currentFormValueMap.get(questionnaireCommonBean.columns.get(positionKey).id);
                }
                showMatrixRadioPopupEditText(otherCheckbox, questionnaireCommonBean.columns.get(positionKey).optionForm, currentFormValue, questionnaireCommonBean.columns.get(positionKey).id, (MatrixRadioQuestionBean.Row) rowList.get(currentPosition));
            }
        } else {
            ((ArrayList) (((MatrixRadioQuestionBean.Row) rowList.get(currentPosition)).currentValue)).remove(questionnaireCommonBean.columns.get(positionKey).id);
        }
        // Submit state is re-evaluated after every change. The pending "required form not filled"
        // cell markers are then reset to -1, so the rebind below no longer highlights the earlier
        // cell.
        questionnaireCommonBean.isCanSubmit(context);
        questionnaireCommonBean.requireFormNotWriteRowIndex = -1;
        questionnaireCommonBean.requireFormNotWriteColumnIndex = -1;
        // Only this question's item is refreshed, so the checked boxes and the row values stay in
        // sync on screen.
        notifyDataChanged(questionIndex);
    }


    /**
     * A full-width grey header for an option group, with padding given in dp and the text size in
     * sp.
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
     * Renders a radio question's options into the holder, resolving quoted options first.
     */
    private void radioOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean questionnaireCommonBean, int questionPosition) {

        RadioQuestionBean radioQuestionBean = (RadioQuestionBean) questionnaireCommonBean;

        // An enabled option quote overwrites the bean's own options on every bind. The quoted
        // choices therefore track the current answers of the referenced questions.
        if (radioQuestionBean.optionQuote != null && radioQuestionBean.optionQuote.isEnabled) {
            radioQuestionBean.options = getRadioQuoteOptions(radioQuestionBean.optionQuote);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }

        // Option groups take precedence over the flat option list. When groups exist, the flat
        // list, including one just built from a quote, is not rendered.
        if (radioQuestionBean.optionGroups != null && radioQuestionBean.optionGroups.size() > 0) {
            // Holders are recycled, so every branch clears the previous question's option views
            // before adding its own.
            holder.optionsRootLayout.removeAllViews();
            for (RadioQuestionBean.OptionGroup optionGroup : radioQuestionBean.optionGroups) {
                // A group header is shown only when the group setting allows it and the group has
                // a non-empty name. The options are added either way.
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
            // With no groups and no options, the layout is left empty rather than showing views
            // from a recycled item.
            holder.optionsRootLayout.removeAllViews();
        }

    }


    /**
     * Builds matrix-scale rows from the options chosen in the quoted checkbox or sort questions on
     * the current page. Each row carries its earlier value from currentValueStatus.
     */
    private List<MatrixScaleQuestionBean.Rows> getQuoteRows(MatrixScaleQuestionBean.RowQuote rowQuote, Map<String, String> currentValueStatus) {
        List<MatrixScaleQuestionBean.Rows> choiceQuestionBeans = new ArrayList<>();
        List<QuestionnaireCommonBean> quoteQuestions = new ArrayList<>();
        if (rowQuote.isEnabled && rowQuote.quoteTopicIds != null && rowQuote.quoteTopicIds.length > 0) {
            List<QuestionnaireCommonBean> questionnaireCommonBeans = getAllQuestionsFromCurrentPage();
            for (QuestionnaireCommonBean questionnaireCommonBean : questionnaireCommonBeans) {
                // Questions are collected in page order, not in the order of the quoted ids. An id
                // that matches no question on the current page contributes nothing.
                if (Arrays.asList(rowQuote.quoteTopicIds).contains(questionnaireCommonBean.id)) {
                    quoteQuestions.add(questionnaireCommonBean);
                }
            }
        }

        for (QuestionnaireCommonBean questionnaireCommonBean : quoteQuestions) {
            if (questionnaireCommonBean instanceof CheckboxQuestionBean) {
                CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
                for (CheckboxQuestionBean.CheckBoxOptions checkBoxOptions : checkboxQuestionBean.options) {

                    // An answer that is not a List, including null, contributes nothing and does
                    // not clear the result.
                    if (checkboxQuestionBean.currentValue instanceof List) {
                        @SuppressWarnings("unchecked")
                        List<String> multipleList = (List) checkboxQuestionBean.currentValue;
                        // If any quoted question has an empty answer, every row gathered so far is
                        // discarded and that question's options are skipped. Questions later in
                        // page order can still add rows. For example, with A answered {x} and B
                        // answered [], the result is empty when A comes before B, and {x} when B
                        // comes first.
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                MatrixScaleQuestionBean.Rows rows = new MatrixScaleQuestionBean.Rows();
                                rows.id = checkBoxOptions.id;
                                rows.title = checkBoxOptions.label;
                                // The row's previous answer is restored from the status map by
                                // option id. Ids not in the map get null.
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
     * Builds radio options from the options chosen in the quoted checkbox or sort questions on
     * this page. The source option objects themselves are returned, not copies, so any change to a
     * returned option is seen by the quoted question too.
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
                        // An empty answer in a quoted question clears every option gathered so far
                        // and stops that question's options, as in getQuoteRows.
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                RadioQuestionBean.Options options = checkBoxOptions;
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
                                RadioQuestionBean.Options options = sortOptions;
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
     * Builds weight rows from the options chosen in the quoted questions. A chosen checkbox option
     * whose id matches a row already shown reuses that row object, so its entered weight survives
     * a rebind.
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
                                        // This moves on to the next checkbox option so that an
                                        // option with an existing row is not also added as a new
                                        // blank row.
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
                // Sort-question choices always produce fresh rows here, without looking for an
                // existing shown row, so any value they held is not carried over.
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
     * Builds matrix-radio rows from the options chosen in the quoted questions. For both checkbox
     * and sort sources, a row already present with the same id is reused, so its current selection
     * and form text survive.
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
                                // Rows are matched by id with equals, so every existing row must
                                // have a non-null id.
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
     * Renders a checkbox question's options into the holder, resolving quoted options first.
     */
    private void checkboxOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean questionnaireCommonBean, int questionPosition) {
        CheckboxQuestionBean checkboxQuestionBean = (CheckboxQuestionBean) questionnaireCommonBean;
        // Like the radio case, an enabled quote replaces the bean's options each bind.
        if (checkboxQuestionBean.optionQuote != null && checkboxQuestionBean.optionQuote.isEnabled) {
            checkboxQuestionBean.options = getCheckboxQuoteOptions(checkboxQuestionBean.optionQuote);
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        // Option groups win over the flat options here too. Each branch clears the recycled layout
        // first.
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
     * An option is skipped when it is hidden or when its relation rule hides it. Even after the
     * view is inflated, it is added only if checkboxTypeInitView returns true.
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
     * Chosen checkbox options are returned as the same objects. Chosen sort options are copied
     * into new checkbox options that carry only label and id.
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
                        // Any empty quoted answer discards everything collected so far and skips
                        // that question's remaining options.
                        if (multipleList.size() > 0) {
                            if (multipleList.contains(checkBoxOptions.id)) {
                                CheckboxQuestionBean.CheckBoxOptions options = checkBoxOptions;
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
     * Always returns new sort options that carry only label and id, whichever question type they
     * come from. Changes to the result never reach the quoted questions.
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
                        // An empty answer in a quoted question clears the list built so far, so
                        // only questions after it in page order can still contribute.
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


}
