/*
 * Models a matrix question, where each row is answered by choosing one column (matrixRadio) or
 * several columns (matrixCheckbox), and converts it to and from JSON. The static parseJSON first
 * reads the common question fields. It then reads rows, columns and the nested settings through
 * each nested class's own parseJSON, and builds showRows, the display order of rows, either from
 * option groups or from the possibly shuffled row list. Answers held in each Row's currentValue
 * and currentFormValue are checked by isCanSubmit against columns, optionsLayout and the selection
 * limits. buildJSONByBean writes the configuration back out through each nested class's bean2JSON.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 矩阵（单选/多选）对应的Bean类
 */
@SuppressWarnings({"unused", "CanBeFinal"})
public class MatrixRadioQuestionBean extends QuestionnaireCommonBean {

    // Only copied to and from JSON in this class; parseJSON gives 0 when the key is absent.
    public int rowsWidth;
    // Neither rowsQuote nor rowsRandom is read by isCanSubmit; rowsRandom is used once, inside
    // parseJSON, to decide whether rows are shuffled when there are no groups.
    public RowsQuote rowsQuote;
    public RowsRandom rowsRandom;
    // Question-wide limit on how many columns one row may check in matrixCheckbox; isCanSubmit
    // treats null, or min and max both 0, as no limit.
    public OptionsCheckedLimit optionsCheckedLimit;
    // Filled by parseJSON in JSON order, skipping entries that are not objects; when
    // rowsRandom.type is "all" and no groups exist, this same list is shuffled in place.
    public List<Row> rows;// 每个问题的行列表

    /**
     * 用于列表显示的 当前类型题目行列表
     * 主要用于分组信息使用
     */
    public List<Row> showRows;
    // Stays null unless the JSON has a non-empty optionGroups array; in that case a trailing
    // unnamed group is appended for rows that no group lists.
    public List<OptionGroup> optionGroups;
    // isCanSubmit matches column ids against each row's answer, so column order only affects the
    // column index it records.
    public List<Column> columns;// 每个问题的列列表
    // isCanSubmit reads this only to choose between the column and row wording of the
    // selection-limit tip; parseJSON sets it last.
    public String optionsLayout;// 选项布局 vertical: 纵向
    // 填空选项必填但是未填的行和列索引
    public int requireFormNotWriteRowIndex = -1;
    // The row index points into showRows and the column index into columns; isCanSubmit resets
    // both to -1 and records the first blank required fill-in it meets, so -1 means none was
    // found.
    public int requireFormNotWriteColumnIndex = -1;

    // One matrix row; only title, id and sort go to and from JSON, while currentValue and
    // currentFormValue hold the answer and are not serialized here.
    public static class Row {
        public String title;// 每一行的标题
        public String id;
        public int sort;
        /**
         * 用于列表显示的 当前类型题目每一行的答案
         * 当前类型题目 type: matrixRadio 为 String
         * 当前类型题目 type: matrixCheckbox 为 ArrayList
         */
        public Object currentValue;
        /**
         * 用于列表显示的 当前类型题目每一行对应的填空选项答案列表
         */
        public HashMap<String, String> currentFormValue;

        /**
         * Writes only the three configuration fields, so a row sent through JSON and parsed back
         * loses its answer.
         */
        public static JSONObject bean2JSON(Row rowBean) {
            JSONObject rowObj = new JSONObject();
            try {
                rowObj.put("title", rowBean.title);
                rowObj.put("id", rowBean.id);
                rowObj.put("sort", rowBean.sort);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return rowObj;
        }

        /**
         * Fills an existing Row instead of returning one; missing keys become "" for id and title
         * and 0 for sort, and a null object leaves the row unchanged.
         */
        public static void parseJSON(JSONObject rowsObj, Row rowBean) {
            if (rowsObj == null) {
                return;
            }
            try {
                rowBean.id = rowsObj.optString("id");
                rowBean.title = rowsObj.optString("title");
                rowBean.sort = rowsObj.optInt("sort");
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        }
    }

    // One answer column shared by every row; optionForm attaches a fill-in box, and
    // optionsCheckedLimit caps how many rows may pick this column.
    public static class Column {
        public String title;// 每一列的标题
        public String id;
        public int sort;
        /**
         * checked and optionMutex are copied through JSON but not read by isCanSubmit.
         */
        public boolean checked;
        public boolean optionMutex;// 选项互斥
        public OptionForm optionForm;// 附加选项 null:关闭 非null：开启
        public OptionsCheckedLimit optionsCheckedLimit;

        /**
         * An exception is logged and the object built so far is returned, so the caller always
         * receives a JSONObject.
         */
        public static JSONObject bean2JSON(Column columnBean) {
            JSONObject columnObj = new JSONObject();
            try {
                columnObj.put("title", columnBean.title);
                columnObj.put("id", columnBean.id);
                columnObj.put("sort", columnBean.sort);
                columnObj.put("checked", columnBean.checked);
                columnObj.put("optionMutex", columnBean.optionMutex);
                // A null optionForm is left out, so parsing the result keeps it null. When
                // optionsCheckedLimit is null, its bean2JSON logs the error and writes an empty object.
                if (columnBean.optionForm != null) {
                    columnObj.put("optionForm", OptionForm.bean2JSON(columnBean.optionForm));
                }
                columnObj.put("optionsCheckedLimit", OptionsCheckedLimit.bean2JSON(columnBean.optionsCheckedLimit));
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return columnObj;
        }

        /**
         * An absent optionForm or optionsCheckedLimit object leaves that field null, which
         * isCanSubmit reads as no fill-in box and no per-column cap.
         */
        public static void parseJSON(JSONObject columnsObj, Column columnBean) {
            if (columnsObj == null) {
                return;
            }
            try {
                columnBean.id = columnsObj.optString("id");
                columnBean.title = columnsObj.optString("title");
                columnBean.sort = columnsObj.optInt("sort");
                columnBean.checked = columnsObj.optBoolean("checked");
                columnBean.optionMutex = columnsObj.optBoolean("optionMutex");
                columnBean.optionForm = OptionForm.parseJSON(columnsObj.optJSONObject("optionForm"));
                columnBean.optionsCheckedLimit = OptionsCheckedLimit.parseJSON(columnsObj.optJSONObject("optionsCheckedLimit"));
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        }
    }

    // Quote settings; quoteTopicOptions reuses Row for its entries, so each holds title, id and
    // sort.
    public static class RowsQuote {
        public boolean isEnabled;
        public List<String> quoteTopicIds;
        public List<Row> quoteTopicOptions;

        /**
         * Both lists are written element by element; if anything throws, it is logged and the keys
         * not yet written are missing from the result.
         */
        public static JSONObject bean2JSON(RowsQuote rowsQuote) {
            JSONObject rowsQuoteObj = new JSONObject();
            try {
                rowsQuoteObj.put("isEnabled", rowsQuote.isEnabled);
                JSONArray quoteTopicIdsArray = new JSONArray();
                for (String id : rowsQuote.quoteTopicIds) {
                    quoteTopicIdsArray.put(id);
                }
                rowsQuoteObj.put("quoteTopicIds", quoteTopicIdsArray);

                JSONArray quoteTopicOptionsArray = new JSONArray();
                for (Row option : rowsQuote.quoteTopicOptions) {
                    quoteTopicOptionsArray.put(Row.bean2JSON(option));
                }
                rowsQuoteObj.put("quoteTopicOptions", quoteTopicOptionsArray);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return rowsQuoteObj;
        }

        public static RowsQuote parseJSON(JSONObject rowsQuoteObj) {
            if (rowsQuoteObj == null) {
                return null;
            }
            try {
                RowsQuote rowsQuote = new RowsQuote();
                rowsQuote.isEnabled = rowsQuoteObj.optBoolean("isEnabled");
                JSONArray quoteTopicIds = rowsQuoteObj.optJSONArray("quoteTopicIds");
                // An absent or empty array leaves quoteTopicIds null rather than an empty list.
                if (quoteTopicIds != null && quoteTopicIds.length() > 0) {
                    rowsQuote.quoteTopicIds = new ArrayList<>();
                    for (int j = 0; j < quoteTopicIds.length(); j++) {
                        // Ids are trimmed, so " a1 " is stored as "a1".
                        String quoteTopicId = quoteTopicIds.getString(j).trim();
                        rowsQuote.quoteTopicIds.add(quoteTopicId);
                    }
                }
                JSONArray quoteTopicOptions = rowsQuoteObj.optJSONArray("quoteTopicOptions");
                if (quoteTopicOptions != null && quoteTopicOptions.length() > 0) {
                    rowsQuote.quoteTopicOptions = new ArrayList<>();
                    for (int j = 0; j < quoteTopicOptions.length(); j++) {
                        // A non-object entry yields null here, which Row.parseJSON ignores, so a
                        // Row with unset fields is still added.
                        JSONObject optionObj = quoteTopicOptions.optJSONObject(j);
                        Row option = new Row();
                        Row.parseJSON(optionObj, option);
                        rowsQuote.quoteTopicOptions.add(option);
                    }
                }
                return rowsQuote;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            // Reached only when parsing throws; the partly built object is discarded.
            return null;
        }
    }

    public static class RowsRandom {
        public String type;// 选项随机类型 all:全部随机
        public List<String> randomIds;
        /**
         * Neither written by bean2JSON nor filled by parseJSON in this class.
         */
        public List<Row> rows;

        /**
         * Writes type and randomIds only.
         */
        public static JSONObject bean2JSON(RowsRandom rowsRandom) {
            JSONObject rowsRandomObj = new JSONObject();
            try {
                rowsRandomObj.put("type", rowsRandom.type);
                JSONArray randomIdsArray = new JSONArray();
                for (String id : rowsRandom.randomIds) {
                    randomIdsArray.put(id);
                }
                rowsRandomObj.put("randomIds", randomIdsArray);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return rowsRandomObj;
        }

        public static RowsRandom parseJSON(JSONObject rowsRandomObj) {
            if (rowsRandomObj == null) {
                return null;
            }
            try {
                RowsRandom rowsRandom = new RowsRandom();
                // Missing type becomes "", and the question's parseJSON shuffles only when it
                // equals "all".
                rowsRandom.type = rowsRandomObj.optString("type");
                JSONArray randomIds = rowsRandomObj.optJSONArray("randomIds");
                // An absent or empty array leaves randomIds null.
                if (randomIds != null && randomIds.length() > 0) {
                    rowsRandom.randomIds = new ArrayList<>();
                    for (int j = 0; j < randomIds.length(); j++) {
                        String randomId = randomIds.getString(j).trim();
                        rowsRandom.randomIds.add(randomId);
                    }
                }
                return rowsRandom;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return null;
        }
    }

    // Fill-in box attached to a column; a Column whose optionForm is null has no box.
    public static class OptionForm {
        public String type;
        public String placeholder;
        public boolean required;

        public static JSONObject bean2JSON(OptionForm optionForm) {
            JSONObject optionFormObj = new JSONObject();
            try {
                optionFormObj.put("type", optionForm.type);
                optionFormObj.put("placeholder", optionForm.placeholder);
                optionFormObj.put("required", optionForm.required);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return optionFormObj;
        }

        public static OptionForm parseJSON(JSONObject optionFormObj) {
            if (optionFormObj == null) {
                return null;
            }
            try {
                OptionForm optionForm = new OptionForm();
                optionForm.type = optionFormObj.optString("type");
                optionForm.placeholder = optionFormObj.optString("placeholder");
                // When true, isCanSubmit demands a non-empty entry in the row's currentFormValue
                // under that column's id whenever the row checks this column.
                optionForm.required = optionFormObj.optBoolean("required");
                return optionForm;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return null;
        }
    }

    public static class OptionsCheckedLimit {
        /**
         * When max is below min, isCanSubmit replaces max with the number of columns; for example
         * min 2 and max 0 with 4 columns gives an allowed range of 2 to 4.
         */
        public int min;
        public int max;

        public static JSONObject bean2JSON(OptionsCheckedLimit optionsCheckedLimitBean) {
            JSONObject optionsCheckedLimitObj = new JSONObject();
            try {
                optionsCheckedLimitObj.put("min", optionsCheckedLimitBean.min);
                optionsCheckedLimitObj.put("max", optionsCheckedLimitBean.max);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return optionsCheckedLimitObj;
        }

        /**
         * Missing min or max become 0, and a null object yields null.
         */
        public static OptionsCheckedLimit parseJSON(JSONObject optionsCheckedLimitObj) {
            if (optionsCheckedLimitObj == null) {
                return null;
            }
            try {
                OptionsCheckedLimit optionsCheckedLimitBean = new OptionsCheckedLimit();
                optionsCheckedLimitBean.min = optionsCheckedLimitObj.optInt("min");
                optionsCheckedLimitBean.max = optionsCheckedLimitObj.optInt("max");
                return optionsCheckedLimitBean;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return null;
        }
    }

    @Override
    public boolean isCanSubmit(Context context) {
        // Both fields are reset on every call so an earlier failure reason does not linger.
        canSubmit = true;
        cannotSubmitReason = "";
        // With no rows the question can never be submitted, and the reason stays empty.
        if (rows == null || rows.size() <= 0) {
            canSubmit = false;
            return canSubmit;
        }
        requireFormNotWriteRowIndex = -1;
        requireFormNotWriteColumnIndex = -1;
        // Turns false if any shown row has no answer; the loop keeps going so later rows can still
        // record a blank fill-in.
        boolean isAnswered = true;
        boolean columnVertical = optionsLayout.equals("vertical");
        for (int i = 0; i < showRows.size(); i++) {
            Row row = showRows.get(i);
            // matrixRadio stores one column id per row; any other type is treated as
            // matrixCheckbox with a list of ids.
            if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                String checkedId = (String) row.currentValue;
                HashMap<String, String> formMap = row.currentFormValue;
                if (checkedId == null || checkedId.isEmpty()) {
                    isAnswered = false;
                } else {
                    // Finds the chosen column; only that column's fill-in box is checked for a
                    // required value.
                    for (int j = 0; j < columns.size(); j++) {
                        Column column = columns.get(j);
                        if (checkedId.equals(column.id)) {
                            if (column.optionForm != null && column.optionForm.required) {
                                if (formMap == null || formMap.get(column.id) == null || formMap.get(column.id).isEmpty()) {
                                    // 为当前行的答案且当前行的当前列的填空没有填写
                                    requireFormNotWriteRowIndex = i;
                                    requireFormNotWriteColumnIndex = j;
                                    // Leaves only the column scan; the index check after the
                                    // branches then stops the row loop.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                ArrayList<String> checkedIds = (ArrayList<String>) row.currentValue;
                HashMap<String, String> formMap = row.currentFormValue;
                if (checkedIds == null || checkedIds.isEmpty()) {
                    isAnswered = false;
                } else {
                    // The limit applies per row; for example min 0 and max 3 on a required
                    // question becomes 1 to 3, so a row with 4 checks fails.
                    if (optionsCheckedLimit != null
                            && (optionsCheckedLimit.min > 0 || optionsCheckedLimit.max > 0)) {
                        int max = optionsCheckedLimit.max;
                        if (optionsCheckedLimit.max < optionsCheckedLimit.min) {
                            // Keeps a max below min from making every row fail.
                            max = columns.size();
                        }
                        int min = optionsCheckedLimit.min;
                        if (isRequired && min == 0) {
                            min = 1;
                        }
                        if (checkedIds.size() < min || checkedIds.size() > max) {
                            canSubmit = false;
                            cannotSubmitReason = String.format(
                                    ResourceUtil.getString(context, columnVertical ?
                                            "tgs_aics_questionnaire_matrix_checkbox_column_tip" :
                                            "tgs_aics_questionnaire_matrix_checkbox_row_tip"), min, max);
                            // Leaves the row loop, so later rows are not checked, but the
                            // per-column and required checks below still run and may replace the
                            // reason.
                            break;
                        }
                    }
                    for (int j = 0; j < columns.size(); j++) {
                        Column column = columns.get(j);
                        // Unlike the radio case, every checked column is examined, and the first
                        // one with a blank required fill-in is recorded.
                        if (checkedIds.contains(column.id)) {
                            if (column.optionForm != null && column.optionForm.required) {
                                if (formMap == null || formMap.get(column.id) == null || formMap.get(column.id).isEmpty()) {
                                    // 为当前行的答案且当前行的当前列的填空没有填写
                                    requireFormNotWriteRowIndex = i;
                                    requireFormNotWriteColumnIndex = j;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            // Stops at the first blank required fill-in so the recorded indexes name the earliest
            // row.
            if (requireFormNotWriteRowIndex != -1 && requireFormNotWriteColumnIndex != -1) {
                break;
            }
        }
        // Per-column caps count across all shown rows; for example a column with max 2 checked in
        // 3 rows fails with its title and 2.
        if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
            for (int j = 0; j < columns.size(); j++) {
                Column column = columns.get(j);
                if (column.optionsCheckedLimit != null && column.optionsCheckedLimit.max > 0) {
                    int max = column.optionsCheckedLimit.max;
                    int checkedCount = 0;
                    for (int i = 0; i < showRows.size(); i++) {
                        Row row = showRows.get(i);
                        ArrayList<String> checkedIds = (ArrayList<String>) row.currentValue;
                        // Unanswered rows have a null list and are not counted.
                        if (checkedIds != null && checkedIds.contains(column.id)) {
                            checkedCount++;
                        }
                    }
                    if (checkedCount > max) {
                        canSubmit = false;
                        cannotSubmitReason = String.format(ResourceUtil.getString(context,
                                "tgs_aics_questionnaire_matrix_checkbox_tip1"), column.title, max);
                        break;
                    }
                }
            }
        }
        // A required, visible question with any unanswered row takes precedence and overwrites any
        // reason set above; hidden questions skip this check.
        if (isRequired && !isHidden && !isAnswered) {
            canSubmit = false;
            if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
                cannotSubmitReason = ResourceUtil.getString(context,
                        "tgs_aics_questionnaire_error_answer_required");
            } else {
                // Reports the same range as the per-row check, but min is raised to at least 1, so
                // min 0 and max 3 is shown as 1 to 3.
                if (optionsCheckedLimit != null
                        && (optionsCheckedLimit.min > 0 || optionsCheckedLimit.max > 0)) {
                    int max = optionsCheckedLimit.max;
                    if (optionsCheckedLimit.max < optionsCheckedLimit.min) {
                        max = columns.size();
                    }
                    int min = optionsCheckedLimit.min;
                    if (min == 0) {
                        min = 1;
                    }
                    cannotSubmitReason = String.format(
                            ResourceUtil.getString(context, columnVertical ?
                                    "tgs_aics_questionnaire_matrix_checkbox_column_tip" :
                                    "tgs_aics_questionnaire_matrix_checkbox_row_tip"), min, max);
                } else {
                    cannotSubmitReason = ResourceUtil.getString(context,
                            "tgs_aics_questionnaire_error_answer_required");
                }
            }
        } else if (requireFormNotWriteRowIndex != -1 && requireFormNotWriteColumnIndex != -1) {
            canSubmit = false;
            cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_fill_option_blank");
        }
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean questionnaireCommonBean) {
        // The argument is cast, so passing a bean of another subtype throws ClassCastException.
        return questionnaireBean2JSONStr((MatrixRadioQuestionBean) questionnaireCommonBean);
    }

    /**
     * 单个问卷信息转换成JSON
     */
    private JSONObject questionnaireBean2JSONStr(MatrixRadioQuestionBean questionBean) {
        // The parent's static method writes the common fields first, and the matrix fields are
        // added to that same object.
        JSONObject questionObj = QuestionnaireCommonBean.questionnaireBean2JSONStr(questionBean);
        try {
            // defaultValue is written only when currentValue is a non-empty string.
            if (questionBean.currentValue != null && !TextUtils.isEmpty((String) questionBean.currentValue)) {
                questionObj.put("defaultValue", questionBean.currentValue);
            }
            JSONArray rowsArray = new JSONArray();
            // Writes rows, not showRows, so group order is not reflected in the output.
            for (Row item : questionBean.rows) {
                rowsArray.put(Row.bean2JSON(item));
            }
            questionObj.put("rows", rowsArray);
            JSONArray columnsArray = new JSONArray();
            for (Column item : questionBean.columns) {
                columnsArray.put(Column.bean2JSON(item));
            }
            questionObj.put("columns", columnsArray);
            questionObj.put("rowsWidth", questionBean.rowsWidth);
            // A null nested setting makes its bean2JSON throw internally, log and return an empty
            // object, so the key is still written.
            questionObj.put("rowsQuote", RowsQuote.bean2JSON(questionBean.rowsQuote));
            questionObj.put("rowsRandom", RowsRandom.bean2JSON(questionBean.rowsRandom));
            questionObj.put("optionsLayout", questionBean.optionsLayout);
            questionObj.put("optionsCheckedLimit", OptionsCheckedLimit.bean2JSON(questionBean.optionsCheckedLimit));

            // Each group is written with name and optionIds only, including the unnamed group
            // added during parsing.
            JSONArray optionGroupsArray = new JSONArray();
            for (OptionGroup optionGroup : questionBean.optionGroups) {
                optionGroupsArray.put(OptionGroup.bean2JSON(optionGroup));
            }
            questionObj.put("optionGroups", optionGroupsArray);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return questionObj;
    }

    /**
     * 解析单个题目问卷JSON
     *
     * @param questionObj 单个题目问卷JSON
     * @return MatrixRadioQuestionBean
     */
    public static MatrixRadioQuestionBean parseJSON(JSONObject questionObj) {
        if (questionObj == null) {
            return null;
        }
        try {
            MatrixRadioQuestionBean questionBean = new MatrixRadioQuestionBean();
            // Common fields such as questionType and isRequired are read first; isCanSubmit relies
            // on them.
            parseCommonJSON(questionObj, questionBean);
            // showRows starts as its own list for the group case and is replaced by rows when
            // there are no groups.
            questionBean.showRows = new ArrayList<>();
            // 每个题目问卷的行列表
            List<Row> rows = new ArrayList<>();
            // 从题目JSON中读取每一行数据
            JSONArray rowsArray = questionObj.optJSONArray("rows");
            if (rowsArray != null && rowsArray.length() > 0) {
                for (int j = 0; j < rowsArray.length(); j++) {
                    // 每一行
                    JSONObject rowsObj = rowsArray.optJSONObject(j);
                    // Entries that are not objects are skipped, so rows can be shorter than the
                    // JSON array.
                    if (rowsObj == null) {
                        continue;
                    }
                    Row row = new Row();
                    Row.parseJSON(rowsObj, row);
                    rows.add(row);
                }
            }
            questionBean.rows = rows;

            // 每个题目问卷的列列表
            List<Column> columns = new ArrayList<>();
            // 从题目JSON中读取每一列数据
            JSONArray columnsArray = questionObj.optJSONArray("columns");
            if (columnsArray != null && columnsArray.length() > 0) {
                for (int j = 0; j < columnsArray.length(); j++) {
                    // 每一列
                    JSONObject columnsObj = columnsArray.optJSONObject(j);
                    if (columnsObj == null) {
                        continue;
                    }
                    Column column = new Column();
                    Column.parseJSON(columnsObj, column);
                    columns.add(column);
                }
            }
            questionBean.columns = columns;

            // Missing rowsWidth becomes 0; each absent nested object below leaves its field null.
            questionBean.rowsWidth = questionObj.optInt("rowsWidth");
            questionBean.rowsQuote = RowsQuote.parseJSON(questionObj.optJSONObject("rowsQuote"));
            questionBean.rowsRandom = RowsRandom.parseJSON(questionObj.optJSONObject("rowsRandom"));
            questionBean.optionsCheckedLimit =
                    OptionsCheckedLimit.parseJSON(questionObj.optJSONObject("optionsCheckedLimit"));
            // 每个题目问卷的分组列表
            List<OptionGroup> optionGroups = new ArrayList<>();
            // 从题目JSON中读取每一组数据
            JSONArray optionGroupsArray = questionObj.optJSONArray("optionGroups");
            if (optionGroupsArray != null && optionGroupsArray.length() > 0) {
                for (int j = 0; j < optionGroupsArray.length(); j++) {
                    // 每一组
                    JSONObject optionGroupObj = optionGroupsArray.optJSONObject(j);
                    if (optionGroupObj == null) {
                        continue;
                    }
                    // Each group starts with an empty rows list, filled by the loop further down.
                    optionGroups.add(OptionGroup.parseJSON(optionGroupObj));
                }
                questionBean.optionGroups = optionGroups;
                // 未参与分组的行归入一个无名分组
                List<Row> notGroupOptions = new ArrayList<>();
                // Walks rows in JSON order, so showRows follows row order, not group order; rows
                // r1 in group B, r2 ungrouped and r3 in group A give showRows r1, r3, r2.
                for (int i = 0; i < rows.size(); i++) {
                    boolean isGroup = false;
                    for (int j = 0; j < questionBean.optionGroups.size(); j++) {
                        if (questionBean.optionGroups.get(j).optionIds != null
                                && questionBean.optionGroups.get(j).optionIds.contains(rows.get(i).id)) {
                            isGroup = true;
                            // A row whose id is listed by two groups is added to both groups and
                            // appears twice in showRows.
                            questionBean.optionGroups.get(j).rows.add(rows.get(i));
                            questionBean.showRows.add(rows.get(i));
                        }
                    }
                    if (!isGroup) {
                        notGroupOptions.add(rows.get(i));
                    }
                }

                // Ungrouped rows go into a trailing group with an empty name and an empty id list,
                // and are appended to showRows after all grouped rows.
                if (!notGroupOptions.isEmpty()) {
                    OptionGroup optionGroup = new OptionGroup();
                    optionGroup.name = "";
                    optionGroup.optionIds = new ArrayList<>();
                    optionGroup.rows = notGroupOptions;
                    questionBean.showRows.addAll(notGroupOptions);
                    questionBean.optionGroups.add(optionGroup);
                }
            } else {
                // Shuffling happens only without groups; since showRows then points to the same
                // list, both see the shuffled order.
                if (questionBean.rowsRandom != null && questionBean.rowsRandom.type.equals("all")) {
                    Collections.shuffle(questionBean.rows); //打乱列表顺序。
                }
                questionBean.showRows = questionBean.rows;
            }
            // Read last, yet isCanSubmit needs it, so the bean is only ready for validation after
            // this method returns.
            questionBean.optionsLayout = questionObj.optString("optionsLayout");
            return questionBean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return null;
    }

    // A named set of rows; optionIds come from JSON, and rows is filled by the question's
    // parseJSON from the ids that match.
    public static class OptionGroup {
        public String name;
        public List<String> optionIds;
        public List<Row> rows;

        /**
         * The rows list is not written; it is rebuilt from optionIds when parsed.
         */
        public static JSONObject bean2JSON(OptionGroup optionGroup) {
            JSONObject optionGroupObj = new JSONObject();
            try {
                optionGroupObj.put("name", optionGroup.name);
                JSONArray optionIdsArray = new JSONArray();
                for (String id : optionGroup.optionIds) {
                    optionIdsArray.put(id);
                }
                optionGroupObj.put("optionIds", optionIdsArray);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return optionGroupObj;
        }

        public static OptionGroup parseJSON(JSONObject optionGroupObj) {
            if (optionGroupObj == null) {
                return null;
            }
            try {
                OptionGroup optionGroup = new OptionGroup();
                // rows starts empty so the question's parseJSON can append to it.
                optionGroup.rows = new ArrayList<>();
                optionGroup.name = optionGroupObj.optString("name");
                JSONArray optionIdsArray = optionGroupObj.optJSONArray("optionIds");
                // An absent or empty array leaves optionIds null, and the question's parseJSON
                // then assigns no rows to this group.
                if (optionIdsArray != null && optionIdsArray.length() > 0) {
                    optionGroup.optionIds = new ArrayList<>();
                    for (int j = 0; j < optionIdsArray.length(); j++) {
                        String id = optionIdsArray.getString(j).trim();
                        optionGroup.optionIds.add(id);
                    }
                }
                return optionGroup;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return null;
        }
    }
}
