package com.renrovan.aics.adapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {
    private final Context context;
    // 存储每个权重问题对应的所有EditText，用于计算总分
    private final HashMap<String, ArrayList<EditText>> weightEditTextListMap = new HashMap<>();
    // 存储每个权重问题对应的所有SeekBar，用于进度条更新
    private final HashMap<String, ArrayList<SeekBar>> weightSeekBarListMap = new HashMap<>();


    /**
     * Binds one row of a weight question. The EditText holds the value, and the SeekBar holds the
     * same value times 100, so two decimals map to whole progress steps (37.25 -> 3725). This
     * method also registers both views in the per-question lists used for the auto-filled last row
     * and the total. It always returns true.
     */
    private boolean weightTypeInitView(TextView tipView, View itemView, WeightQuestionBean.Row row, WeightQuestionBean weightQuestionBean, int position) {
        // 标题
        TextView title = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_weight_row_title"));
        title.setText(Utils.getClickableHtml(row.title, context, null, title.getTextSize(), 40));

        // 输入框
        EditText editText = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_weight_row_edit"));
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        if (row.isWritten) {
            editText.setText(Utils.formatNumber(row.value));
        } else {
            editText.setText("");
        }

        // 进度条
        SeekBar seekBar = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_weight_row_seekbar"));
        Bitmap bitmap = Utils.createThumbImage(40, 40);
        seekBar.setThumb(new BitmapDrawable(context.getResources(), bitmap));
        // The value is scaled by 100 to match the two-decimal input limit. An unwritten row keeps
        // value 0, so its bar starts at 0.
        seekBar.setProgress(Math.round(row.value * 100));
        // This listener fires both for user drags and for setProgress calls made elsewhere in this
        // file. The fromUser flag separates the two cases.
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

                // The last bar is excluded from auto-fill. Setting the last bar's progress below
                // calls this listener again with fromUser false, and this check stops that call
                // from recursing into another auto-fill.
                if (weightSeekBarList != null && seekBar != weightSeekBarList.get(weightSeekBarList.size() - 1)) {
                    boolean flag = true;
                    float totalValue = 0;
                    // Only the rows before the last are summed. The last row is the one being
                    // derived, so counting it would feed its old value back into its own result.
                    for (int i = 0; i < weightQuestionBean.showRows.size() - 1; i++) {
                        // 如果包含未填值的项，则不进行赋值
                        float value = weightQuestionBean.showRows.get(i).value;
                        // A value of 0 counts as answered only when isWritten is set. If any
                        // earlier row is still untouched, the last row is left alone.
                        if (value == 0 && !weightQuestionBean.showRows.get(i).isWritten) {
                            flag = false;
                            break;
                        }
                        totalValue += value;// 获取所有的已填值
                    }
                    WeightQuestionBean.Row lastRow = weightQuestionBean.showRows.get(weightQuestionBean.showRows.size() - 1);
                    // Example: the other rows hold 30 and 45.5, so the total is 75.5. The last row
                    // becomes 24.5, and its progress becomes 10000 - 7550 = 2450. The progress is
                    // computed from rounded hundredths to avoid float drift in the bar.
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

                // The total is read from the EditText texts, not from row.value, so it matches
                // exactly what the user sees. An empty box counts as 0.
                ArrayList<EditText> editTextList = weightEditTextListMap.get(weightQuestionBean.id);// 所有的编辑框Bean
                // 计算总分
                float totalScore = 0.0f;
                if (editTextList != null) {
                    for (int i = 0; i < editTextList.size(); i++) {
                        String temp = editTextList.get(i).getText().toString();
                        if (!temp.isEmpty()) {
                            // The box text has already passed enforceDecimalRules, which is why it
                            // is parsed directly here.
                            totalScore += Float.parseFloat(temp);
                        } else {
                            totalScore += 0;
                        }
                    }
                }
                // The tip switches to the modify wording only when the total exceeds 100.
                String tipFormat = ResourceUtil.getString(context, totalScore > 100 ? "tgs_aics_questionnaire_weight_modify_tip" : "tgs_aics_questionnaire_weight_tip");
                // The red span covers the inserted score. It starts where "%d" sits in the
                // template and runs for the length of the formatted score. Example: "Total %d"
                // with score "75.5" colors indexes 6 to 10.
                int startIndex = tipFormat.indexOf("%d");
                String scoreText = Utils.formatNumber(totalScore);
                int endIndex = scoreText.length() + startIndex;
                // "%d" is swapped for "%s" because the score is a formatted decimal string, not an
                // integer. Passing a string to %d would throw at format time.
                String temp = String.format(tipFormat.replace("%d", "%s"), scoreText);
                tipView.setText(Utils.getColoredText(temp, startIndex, endIndex, Color.RED));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Focus is dropped when a drag starts, so the keyboard does not stay open over the
                // bar while the bar rewrites the box.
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
                if (s == null) {
                    return;
                }
                String text = s.toString();
                if (!text.isEmpty()) {
                    // The input is normalised while it is typed. The value itself is applied only
                    // in afterTextChanged.
                    String processedText = enforceDecimalRules(text);
                    // 只有当文本发生变化时才更新，避免无限循环
                    if (!processedText.equals(text)) {
                        // The watcher is detached before rewriting the text. Otherwise setText
                        // would re-enter this method for every correction.
                        editText.removeTextChangedListener(this);
                        editText.setText(processedText);
                        editText.setSelection(processedText.length()); // 将光标移动到末尾
                        editText.addTextChangedListener(this);
                    }
                    // The cursor is kept at the end even when nothing changed, because the
                    // corrections always trim from the tail.
                    editText.setSelection(processedText.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputText = s.toString();
                String processedText = enforceDecimalRules(inputText);
                // If the text still breaks the rules, a corrected setText is pending, so only that
                // final text is applied to the row and the bar.
                if (!processedText.equals(inputText)) {
                    return;
                }
                if (!inputText.isEmpty()) {
                    row.isWritten = true;
                    try {
                        float v = Float.parseFloat(inputText);
                        if (v >= 0 && v <= 100) {
                            // Setting the bar here calls its listener with fromUser false. Because
                            // isWritten is already true, the listener writes the same value back
                            // into this box.
                            seekBar.setProgress(Math.round(v * 100));
                            row.value = v;
                        } else {
                            // Out-of-range input is replaced with the nearest bound. That setText
                            // runs this watcher again, and the second pass applies 100 or 0.
                            editText.setText(v > 100 ? "100" : "0");
                            editText.clearFocus();
                            Utils.hideKeyboard(context, editText);
                        }
                    } catch (Exception ignored) {
                        // Text that is not a number, such as a lone ".", is cleared. Clearing it
                        // resets the row through the empty branch on the next pass.
                        editText.setText("");
                    }

                } else {
                    // An empty box means the row is unanswered again. This stops it from counting
                    // toward the last-row auto-fill.
                    row.isWritten = false;
                    seekBar.setProgress(0);
                    row.value = 0;
                }
            }

            // Returns the input unchanged when it is valid. Examples: "1.2.3" becomes "1.2", "05"
            // becomes "0.", and "3.456" becomes "3.45". Only one rule is applied per call, so
            // further fixes happen on later watcher passes.
            private String enforceDecimalRules(String input) {
                // 1. 确保只有一个小数点
                if (input.indexOf('.') != input.lastIndexOf('.')) {
                    // 如果有多个小数点，则截去最后一个小数点及其之后的内容
                    return input.substring(0, input.lastIndexOf('.'));
                }

                // 2. 如果输入的第一个字符是0，第二个字符不是小数点，则替换为"0."
                if (input.startsWith("0") && input.length() > 1 && input.charAt(1) != '.') {
                    // Any second digit after a leading zero is discarded, not just moved behind
                    // the point.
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
        // Views are added only if a list for this question id already exists in the map. Nothing
        // in this method creates that list.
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
     * Builds the radio grid for a matrix question. In the "vertical" layout, the rows become
     * columns. Throughout, indexI is always the data row and indexJ is always the data column,
     * whichever way the grid is drawn.
     */
    private void addMatrixRadioOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, MatrixRadioQuestionBean matrixRadioQuestionBean, int position) {
        boolean transposeFlag = matrixRadioQuestionBean.optionsLayout.equals("vertical");
        List<MatrixRadioQuestionBean.Row> rows = matrixRadioQuestionBean.rows;
        HashMap<Integer, Integer> groupStartRows = new HashMap<>();
        // 如果存在多组数据且不需要转置，则将他们拼接成一组数据
        if (matrixRadioQuestionBean.optionGroups != null && !matrixRadioQuestionBean.optionGroups.isEmpty() && !transposeFlag) {
            // This rebuilds the shared rows list from the groups, so the bean's rows list is
            // replaced in place each time it is bound.
            rows.clear();
            int index = 0;
            for (MatrixRadioQuestionBean.OptionGroup optionGroup : matrixRadioQuestionBean.optionGroups) {
                // Maps the flat index where each group starts to that group's index. Example:
                // groups of 3 and 2 rows give {0:0, 3:1}, and a group header is drawn before flat
                // rows 0 and 3.
                groupStartRows.put(rows.size(), index);
                rows.addAll(optionGroup.rows);
                index++;
            }
        }
        HorizontalScrollView horizontalScrollView = holder.optionsRootLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_options_root_layout_scroll"));
        LinearLayout horizontalScrollViewCenterLayout = horizontalScrollView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_root_layout_scroll_center"));
        horizontalScrollViewCenterLayout.removeAllViews();
        if (rows.isEmpty()) {
            return;
        }
        // 标题行
        LinearLayout rootLayout = (LinearLayout) View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_matrix_raido_title"), null);
        rootLayout.removeAllViews();

        // The width comes from the activity's RecyclerView, so it is 0 before the first layout
        // pass. In that case the 200 px floor decides the width.
        int measuredWidth = ((QuestionnaireActivity) context).questionnaireRecyclerView.getWidth();
        int margin4Operation = Utils.dp2px(40);
        int itemCount = rows.size();
        int columnCount = matrixRadioQuestionBean.columns.size();
        List<List<RadioButton>> allOptionRadioButtonList = new ArrayList<>();
        List<LinearLayout> allOptionsLayout = new ArrayList<>();
        if (transposeFlag) {
            itemCount = matrixRadioQuestionBean.columns.size();
            columnCount = rows.size();
        }
        // Each cell is at least 200 px wide. Wider grids scroll inside the HorizontalScrollView
        // instead of squeezing.
        int itemWidth = Math.max((measuredWidth - margin4Operation) / columnCount, 200);
        for (int i = 0; i < columnCount; i++) {
            TextView textView = new TextView(context);
            if (!transposeFlag) {
                textView.setText(Utils.getClickableHtml(matrixRadioQuestionBean.columns.get(i).title, context, null, textView.getTextSize(), 40));
            } else {
                textView.setText(Utils.getClickableHtml(rows.get(i).title, context, null, textView.getTextSize(), 40));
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
            subTitleTextView.setText(Utils.getClickableHtml(!transposeFlag ? rows.get(i).title : matrixRadioQuestionBean.columns.get(i).title, context, null, subTitleTextView.getTextSize(), 40));
            LinearLayout linearLayout = subLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_radio_options_layout"));
            linearLayout.removeAllViews();
            for (int j = 0; j < columnCount; j++) {
                // Swapping the indexes here is what makes every button keep its data row and
                // column under transposition.
                int indexI = transposeFlag ? j : i;
                int indexJ = transposeFlag ? i : j;
                RadioButton radioButton = new RadioButton(context);
                // The tag holds the data row. The click handler uses it to find the buttons that
                // share one answer.
                radioButton.setTag(indexI);
                radioButton.setOnClickListener(v -> onMatrixRadioOptionClick(allOptionRadioButtonList, rows, matrixRadioQuestionBean, indexJ, radioButton, position, v));
                if (matrixRadioQuestionBean.columns.get(indexJ).id.equals(rows.get(indexI).currentValue)) {
                    radioButton.setChecked(true);
                }
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                radioButton.setLayoutParams(layoutParams);
                radioButton.setPadding(0, Utils.dp(context, 5), 0, Utils.dp(context, 10));
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
                Drawable drawable = ResourceUtil.getDrawable(context, "tgs_aics_questionnaire_radio_selector");
                radioButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                radioButton.setButtonDrawable(android.R.color.transparent);

                linearLayout.addView(radioButton);
                // Buttons are grouped by data row, not by drawn line. In the transposed layout,
                // one row's list is filled across several outer iterations.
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
        // This is delayed so the layouts have measured tops before scrolling. It scrolls to the
        // first required option whose form is unfilled, then clicks it again to reopen that form.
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
        int indexI = (int) v.getTag();
        for (int i = 0; i < allOptionRadioButtonList.get(indexI).size(); i++) {
            allOptionRadioButtonList.get(indexI).get(i).setChecked(false);
        }
        rows.get(indexI).currentValue = matrixRadioQuestionBean.columns.get(indexJ).id;
        ((RadioButton) v).setChecked(true);

        MatrixRadioQuestionBean.OptionForm optionForm = matrixRadioQuestionBean.columns.get(indexJ).optionForm;
        if (optionForm != null) {
            HashMap<String, String> currentFormValue = rows.get(indexI).currentFormValue;
            showMatrixRadioPopupEditText(radioButton, optionForm, currentFormValue != null ? currentFormValue.get(matrixRadioQuestionBean.columns.get(indexJ).id) : "", matrixRadioQuestionBean.columns.get(indexJ).id, rows.get(indexI));
        }
        matrixRadioQuestionBean.isCanSubmit(context);
        // The pending form target is reset so the delayed scroll-and-click does not fire again
        // after the rebind below.
        matrixRadioQuestionBean.requireFormNotWriteRowIndex = -1;
        matrixRadioQuestionBean.requireFormNotWriteColumnIndex = -1;
        notifyDataChanged(position);
    }


    /**
     * Builds the checkbox grid. It follows the same layout and indexing rules as the radio grid,
     * but each row stores a list of column ids.
     */
    private void addMatrixCheckBoxOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, MatrixRadioQuestionBean matrixRadioQuestionBean, int position) {
        boolean transposeFlag = matrixRadioQuestionBean.optionsLayout.equals("vertical");
        List<MatrixRadioQuestionBean.Row> rows = matrixRadioQuestionBean.rows;
        HashMap<Integer, Integer> groupStartRows = new HashMap<>();
        if (matrixRadioQuestionBean.optionGroups != null && !matrixRadioQuestionBean.optionGroups.isEmpty() && !transposeFlag) {
            // Just as in the radio grid, the flat rows replace the bean's rows in place on every
            // bind.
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
                textView.setText(Utils.getClickableHtml(matrixRadioQuestionBean.columns.get(i).title, context, null, textView.getTextSize(), 40));
            } else {
                textView.setText(Utils.getClickableHtml(rows.get(i).title, context, null, textView.getTextSize(), 40));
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
            subTitleTextView.setText(Utils.getClickableHtml(!transposeFlag ? rows.get(i).title : matrixRadioQuestionBean.columns.get(i).title, context, null, subTitleTextView.getTextSize(), 40));
            LinearLayout linearLayout = subLayout.findViewById(ResourceUtil.getId(context, "tgs_aics_questionnaire_item_matrix_radio_options_layout"));
            for (int j = 0; j < columnCount; j++) {
                int indexI = transposeFlag ? j : i;
                int indexJ = transposeFlag ? i : j;
                CheckBox checkBox = new CheckBox(context);
                checkBox.setTag(indexI);
                checkBox.setOnClickListener(v -> {
                    int indexRow = (int) v.getTag();
                    // The row value is expected to be an ArrayList of column ids for this question
                    // type. A null value starts an empty list, which is stored back below.
                    ArrayList<String> currentValue = (ArrayList<String>) rows.get(indexRow).currentValue;
                    if (currentValue == null) {
                        currentValue = new ArrayList<>();
                    }
                    if (checkBox.isChecked()) {
                        currentValue.add(matrixRadioQuestionBean.columns.get(indexJ).id);
                    } else {
                        // The id is removed by value, so only its first occurrence is dropped.
                        currentValue.remove(matrixRadioQuestionBean.columns.get(indexJ).id);
                    }
                    rows.get(indexRow).currentValue = currentValue;
                    MatrixRadioQuestionBean.OptionForm optionForm = matrixRadioQuestionBean.columns.get(indexJ).optionForm;
                    if (optionForm != null) {
                        HashMap<String, String> currentFormValue = rows.get(indexRow).currentFormValue;
                        showMatrixRadioPopupEditText(checkBox, optionForm, currentFormValue != null ? currentFormValue.get(matrixRadioQuestionBean.columns.get(indexJ).id) : "", matrixRadioQuestionBean.columns.get(indexJ).id, rows.get(indexRow));
                    }
                    notifyDataChanged(position);
                });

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
        // After layout, this scrolls to the first checkbox whose required form is unfilled and
        // clicks it to reopen the form. The click also toggles the checkbox's checked state.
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
}
