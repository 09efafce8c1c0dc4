package com.renrovan.aics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.questionnaire.FillBlankQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.thirdtool.nps.NewNpsRatingBar;
import com.renrovan.aics.thirdtool.ratingbar.NewBaseRatingBar;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter that drives the questionnaire list.
 */
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    private final Context context;
    private int mFocusPosition = -1;
    private final List<EditText> editTextList = new ArrayList<>();
    private final HashMap<String, ArrayList<EditText>> weightEditTextListMap = new HashMap<>();
    private final HashMap<String, ArrayList<SeekBar>> weightSeekBarListMap = new HashMap<>();

    private void fillBlankOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, int position) {
        // Every bind appends the holder's field, so a recycled holder can appear in this list more
        // than once.
        editTextList.add(holder.editText);
        FillBlankQuestionBean questionnaireBean = (FillBlankQuestionBean) bean;
        holder.editText.setHint(ResourceUtil.getString(context, "tgs_aics_redemption_placeholder"));
        // A saved answer is restored into both the editable field and the read-only text view,
        // since only one of them is visible depending on the input type. The cursor is placed
        // after the last character.
        if (questionnaireBean.currentValue != null) {
            holder.editText.setText(String.valueOf(questionnaireBean.currentValue));
            holder.editText.setSelection(String.valueOf(questionnaireBean.currentValue).length());
            holder.etTextView.setText(String.valueOf(questionnaireBean.currentValue));
        } else {
            holder.editText.setText("");
            holder.etTextView.setText(ResourceUtil.getString(context, "tgs_aics_questionnaire_please_select"));
        }
        if (questionnaireBean.inputType.equals("textarea")) {
            holder.editText.setSingleLine(false);
        } else {
            holder.editText.setSingleLine(true);
        }

        // The tag is refreshed on every bind so the focus listener below always sees the row this
        // recycled view currently shows.
        holder.editText.setTag(position);
        holder.editText.setOnFocusChangeListener((view, b) -> {
            // The position is read from the tag rather than the captured argument, because the
            // holder may have been rebound to another row since this listener was set.
            int tempPosition = (int) holder.editText.getTag();
            // Gaining focus, or a focus event for a different position than the one last focused,
            // only records this position. The typed text is written back to the bean only when
            // this same field loses focus.
            if (b || mFocusPosition != tempPosition) {
                mFocusPosition = tempPosition;
            } else {
                questionnaireBean.currentValue = holder.editText.getText().toString();
            }
        });
        // Icons are cleared first for the same reason; only the email and phone cases add one
        // back.
        holder.editText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        holder.editText.setCompoundDrawablePadding(0);
        if (questionnaireBean.inputType.equals("yearMonth") || questionnaireBean.inputType.equals("date")) {
            holder.editText.setVisibility(View.GONE);
            holder.etTextView.setVisibility(View.VISIBLE);
        } else {
            holder.editText.setVisibility(View.VISIBLE);
            holder.etTextView.setVisibility(View.GONE);
        }
        // The input type and height are reset before the switch so a recycled view never keeps the
        // keyboard type or 108dp height of the question it showed before.
        holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        ViewGroup.LayoutParams childLayoutParams = holder.editText.getLayoutParams();
        childLayoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
        // Unrecognized input types keep plain text input and the 36dp height.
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
                // Date-style questions show a clickable text view instead of the edit field.
                // "yearMonth" opens the date picker and "date" opens the date-time picker.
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
        // The height chosen above only takes effect once the params are set back on the view.
        holder.editText.setLayoutParams(childLayoutParams);
    }

    /**
     * Builds one star, thumb or heart rating row for a matrix-scale question. It returns false,
     * and the caller skips the view, when the inflated view or the row is null.
     */
    private boolean matrixScaleOtherTypeInitView(View thisView, MatrixScaleQuestionBean.Rows rows, int position, MatrixScaleQuestionBean questionnaireBean) {
        if (thisView == null || rows == null) return false;
        String thisScoreDisplayType = questionnaireBean.scoreDisplayType;
        boolean isHalfScore = questionnaireBean.isHalfScore;
        List<MatrixScaleQuestionBean.Columns> thisColumnData = questionnaireBean.columns;

        TextView textview = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_other_title"));
        textview.setMovementMethod(LinkMovementMethod.getInstance());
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
        // There is one star per column, so a rating of n maps to column n-1.
        ratingBar.setNumStars(thisColumnData.size());
        if (rows.currentValue != null) {
            for (int j = 0; j < thisColumnData.size(); j++) {
                MatrixScaleQuestionBean.Columns column = thisColumnData.get(j);
                if (rows.currentValue.equals(column.id)) {
                    // With half scores, column index j shows as (j+1)/2 stars. For example, the
                    // fourth column (j=3) shows 2.0 stars.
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
        ratingBar.setOnRatingChangeListener((ratingBar1, rating, fromUser, isLongPress) -> {
            // A long press only shows a popup; the answer is not changed.
            if (isLongPress) {
                showPopupWindow(ratingBar, rating, questionnaireBean, position, questionnaireBean.scoreDisplayType, rows);
            } else {
                // A rating below 1, including a cleared bar, is clamped to 1 so the index is never
                // -1. A rating is truncated to an int before indexing, so 2.5 selects the second
                // column.
                float realRating = rating < 1 ? 1 : rating;
                rows.currentValue = thisColumnData.get((int) realRating - 1).id;
                questionnaireBean.isCanSubmit(context);
                notifyDataChanged(position);
            }
        });
        return true;
    }

    /**
     * Builds one NPS slider row. The slider positions map one-to-one onto the columns, and each
     * position's label is that column's score.
     */
    private boolean matrixScaleNpsTypeInitView(View thisView, MatrixScaleQuestionBean.Rows rows, int position, MatrixScaleQuestionBean questionnaireBean) {
        if (thisView == null || rows == null) return false;
        List<MatrixScaleQuestionBean.Columns> columns = questionnaireBean.columns;
        TextView textview = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_nps_title"));
        // The title width is capped at 200dp in either landscape orientation and at 80dp
        // otherwise, leaving room for the slider.
        textview.setMaxWidth(Utils.dp2px((ConstantUtil.isLandscape || ConstantUtil.isReverseLandscape) ? 200 : 80));
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(Utils.getClickableHtml(rows.title, context, null, textview.getTextSize(), 0x28));
        textview.setVisibility(TextUtils.isEmpty(rows.title) ? View.GONE : View.VISIBLE);
        final NewNpsRatingBar npsRatingBar = thisView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_scale_nps_rating_bar"));
        npsRatingBar.setScoreList(buildScoreList(columns));
        // The maximum is the column count minus one, so progress values 0 through size-1 index the
        // columns directly.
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
            // A negative progress means no selection and stores an empty answer rather than null.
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

    private List<String> buildScoreList(List<MatrixScaleQuestionBean.Columns> columns) {
        List<String> mScoreList = new ArrayList<>();
        for (MatrixScaleQuestionBean.Columns column : columns) {
            mScoreList.add(Integer.toString(column.score));
        }
        return mScoreList;
    }

    /**
     * Adds one rating or NPS row view per row. Rows whose init method returned false are left out.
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
     * Adds one radio row per matrix row. Each row has a button for every column, and each button
     * is tagged with that column's id.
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
                // Only the first description cell gets the row title; the other cells stay empty
                // so their heights line up with the buttons.
                if (i == 0) {
                    descItem.setText(Utils.getClickableHtml(row.title, context, null, descItem.getTextSize(), 0x28));
                }
                descItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                descItem.setPadding(Utils.dp(context, 10), Utils.dp(context, 10), Utils.dp(context, 10), Utils.dp(context, 5));
                descItem.setTextColor(context.getResources().getColor(ResourceUtil.getColor(context, "normalBlack")));
                contentDescLayout.addView(descItem);
                RadioButton rb = new RadioButton(context);
                rb.setTag(columns.get(i).id);
                // A saved answer is restored by matching the column id, and at most one button
                // should match.
                if (columns.get(i).id.equals(row.currentValue)) {
                    rb.setChecked(true);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                params.gravity = Gravity.CENTER;
                rb.setLayoutParams(params);
                rb.setPadding(0, Utils.dp(context, 5), 0, Utils.dp(context, 10));
                // A text size of 0 together with a transparent button drawable leaves only the top
                // compound selector drawable visible.
                rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
                rb.setCompoundDrawablesWithIntrinsicBounds(null, ResourceUtil.getDrawable(context, "tgs_aics_questionnaire_radio_selector"), null, null);
                rb.setButtonDrawable(android.R.color.transparent);
                group.addView(rb);
            }
            // The answer is taken from the checked button's tag (the column id), not from the
            // generated view id.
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
     * Builds the radio-style matrix grid: a header with one title per column, then rows, grouped
     * under their group names when option groups exist. It returns false when the view, rows or
     * columns are missing.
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

    private void matrixScaleOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, int position) {
        MatrixScaleQuestionBean questionnaireBean = (MatrixScaleQuestionBean) bean;

        // When row quoting is enabled, the rows are rebuilt from the quote on every bind. The
        // current answers are collected by row id first so they can be carried into the rebuilt
        // rows.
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
        // The previous children are removed before the rows are rebuilt, because a recycled holder
        // still carries the views from its last bind.
        holder.optionsRootLayout.removeAllViews();

        // Nothing is drawn unless there is at least one row and one column; the rating code
        // indexes the columns.
        if (questionnaireBean.rows != null && questionnaireBean.rows.size() > 0
                && questionnaireBean.columns != null && questionnaireBean.columns.size() > 0) {
            // Any display type other than these four falls through to the radio grid.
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
     * Binds a weight question. It registers fresh slider and field lists under the question id,
     * which replace any from an earlier bind of the same question, then rebuilds the rows and the
     * total tip.
     */
    private void weightOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, int position) {
        WeightQuestionBean questionnaireBean = (WeightQuestionBean) bean;
        // A quoted question rebuilds its rows on every bind and also shows them as the visible
        // rows.
        if (questionnaireBean.rowsQuote != null && questionnaireBean.rowsQuote.isEnabled) {
            questionnaireBean.rows = getWeightQuoteOptions(questionnaireBean.rowsQuote, questionnaireBean);
            questionnaireBean.showRows = questionnaireBean.rows;
            holder.txtQuoteTip.setVisibility(View.VISIBLE);
        } else {
            holder.txtQuoteTip.setVisibility(View.GONE);
        }
        final ArrayList<SeekBar> seekBarList = new ArrayList<>();
        weightSeekBarListMap.put(bean.id, seekBarList);
        final ArrayList<EditText> editTextList = new ArrayList<>();
        weightEditTextListMap.put(bean.id, editTextList);
        if (questionnaireBean.optionGroups != null && !questionnaireBean.optionGroups.isEmpty()) {
            holder.optionsRootLayout.removeAllViews();
            for (WeightQuestionBean.OptionGroup optionGroup : questionnaireBean.optionGroups) {
                if (!TextUtils.isEmpty(optionGroup.name)) {
                    // Group names get horizontal and bottom margins here. The cast requires
                    // buildGroupNameView to return a view that already has LinearLayout params.
                    TextView viewFlipper = buildGroupNameView(optionGroup.name);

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


        // The total of all row values is what the tip shows. A total over 100, or a question that
        // cannot be submitted, switches to the tip asking the user to adjust the values.
        int weightAllCountValue = 0;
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
        // start is where the "%d" placeholder sits in the tip string, and end assumes the
        // formatted number replaces it exactly. For a total of 120 the digits "120" span start to
        // start+3. If the string has nothing before the placeholder that changes the offset, the
        // red span covers exactly the number.
        int end = start + String.valueOf(weightAllCountValue).length();
        // The total is substituted for "%d" in the tip string, so the string must hold exactly one
        // integer placeholder.
        String ctt = String.format(weightCountValue, weightAllCountValue);
        holder.weightTipMsg.setText(Utils.getColoredText(ctt, start, end, Color.RED));
        // The tip is shown only when there are rows to weigh.
        if (questionnaireBean.rows != null && !questionnaireBean.rows.isEmpty()) {
            holder.weightTipMsg.setVisibility(View.VISIBLE);
        } else {
            holder.weightTipMsg.setVisibility(View.GONE);
        }
    }
}
