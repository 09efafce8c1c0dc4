/*
 * Models a matrix scale question. parseJSON reads the rows, the columns with their scores, the
 * display type ("radio" when absent), the half-score flag, the row quote, the row randomisation
 * and the row groups, and it fills each group's rows by matching the group's ids against the
 * parsed rows. For a required question, isCanSubmit needs a chosen column on every row;
 * buildJSONByBean writes rows, columns and display settings back but not the row answers.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A matrix scale: every row is scored on the same columns (radio grid, stars, hearts, thumbs or an
 * NPS slider). Each row's currentValue is the id of the chosen column, null until scored.
 */
public class MatrixScaleQuestionBean extends QuestionnaireCommonBean {
    public List<Rows> rows;
    public List<Columns> columns;
    public String scoreDisplayType;
    public boolean isHalfScore;
    public RowQuote rowQuote;
    public RadioQuestionBean.OptionsRandom rowRandom;
    public List<MatrixScaleOptionGroup> optionGroups;

    @Override
    public boolean isCanSubmit(Context context) {
        canSubmit = true;
        cannotSubmitReason = "";
        // An optional question passes even with unscored rows; a required one fails at the first
        // unscored row, so one message covers all missing rows. A null rows list also passes.
        if (isRequired && rows != null) {
            for (Rows row : rows) {
                if (TextUtils.isEmpty(row.currentValue)) {
                    canSubmit = false;
                    cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_answer_required");
                    break;
                }
            }
        }
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        MatrixScaleQuestionBean bean = (MatrixScaleQuestionBean) curBean;
        JSONObject jsonObject = questionnaireBean2JSONStr(bean);
        try {
            JSONArray rowArray = new JSONArray();
            for (Rows row : bean.rows) {
                // Only each row's id and title are written; the chosen column per row is not.
                rowArray.put(new JSONObject().put("id", row.id).put("title", row.title));
            }
            jsonObject.put("rows", rowArray);
            JSONArray columnArray = new JSONArray();
            for (Columns column : bean.columns) {
                // score is the column's parsed value, which is 0 when absent.
                columnArray.put(new JSONObject().put("id", column.id).put("title", column.title).put("score", column.score));
            }
            jsonObject.put("columns", columnArray);
            jsonObject.put("scoreDisplayType", bean.scoreDisplayType);
            jsonObject.put("halfScore", bean.isHalfScore);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static MatrixScaleQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            MatrixScaleQuestionBean bean = new MatrixScaleQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            // Rows and columns start as empty lists, so a missing array still leaves them non-null
            // for the loops in buildJSONByBean.
            bean.rows = new ArrayList<>();
            JSONArray rowsArray = resp.optJSONArray("rows");
            if (rowsArray != null) {
                for (int i = 0; i < rowsArray.length(); i++) {
                    JSONObject rowObj = rowsArray.optJSONObject(i);
                    if (rowObj != null) {
                        Rows row = new Rows();
                        row.id = rowObj.optString("id");
                        row.title = rowObj.optString("title");
                        bean.rows.add(row);
                    }
                }
            }
            bean.columns = new ArrayList<>();
            JSONArray columnsArray = resp.optJSONArray("columns");
            if (columnsArray != null) {
                for (int i = 0; i < columnsArray.length(); i++) {
                    JSONObject columnObj = columnsArray.optJSONObject(i);
                    if (columnObj != null) {
                        Columns column = new Columns();
                        column.id = columnObj.optString("id");
                        column.title = columnObj.optString("title");
                        column.score = columnObj.optInt("score");
                        bean.columns.add(column);
                    }
                }
            }
            // The display type falls back to "radio", and halfScore falls back to false.
            bean.scoreDisplayType = resp.optString("scoreDisplayType", "radio");
            bean.isHalfScore = resp.optBoolean("halfScore");
            // rowQuote stays null when rowsQuote is absent; when present, its enabled flag and
            // topic ids are copied from the radio quote parser's result.
            JSONObject quoteObj = resp.optJSONObject("rowsQuote");
            if (quoteObj != null) {
                RadioQuestionBean.OptionQuote quote = RadioQuestionBean.OptionQuote.parseJSON(quoteObj);
                bean.rowQuote = new RowQuote();
                bean.rowQuote.isEnabled = quote.isEnabled;
                bean.rowQuote.quoteTopicIds = quote.quoteTopicIds;
            }
            bean.rowRandom = RadioQuestionBean.OptionsRandom.parseJSON(resp.optJSONObject("rowsRandom"));
            bean.optionGroups = new ArrayList<>();
            JSONArray groupsArray = resp.optJSONArray("optionGroups");
            if (groupsArray != null) {
                for (int i = 0; i < groupsArray.length(); i++) {
                    RadioQuestionBean.OptionGroup group = RadioQuestionBean.OptionGroup.parseJSON(groupsArray.optJSONObject(i));
                    if (group != null) {
                        MatrixScaleOptionGroup item = new MatrixScaleOptionGroup();
                        item.name = group.name;
                        item.rowIds = group.optionIds;
                        // A group's rows are the same Rows objects held in bean.rows, so an answer
                        // set through a group also shows in the question's row list.
                        item.rows = new ArrayList<>();
                        for (Rows row : bean.rows) {
                            // Rows keep the order of the rows array, not of rowIds: a group with
                            // rowIds [r2, r1] over rows r1, r2 gets r1 then r2. A group with null
                            // rowIds ends up empty.
                            if (item.rowIds != null && Arrays.asList(item.rowIds).contains(row.id)) {
                                item.rows.add(row);
                            }
                        }
                        bean.optionGroups.add(item);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            // Any failure during parsing discards the whole question: the error is logged and null
            // is returned.
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    public static class Rows {
        public String id;
        public String title;
        /**
         * Checked with TextUtils.isEmpty, so an empty string counts as unscored just like null.
         */
        public String currentValue;

        public Rows() {
        }
    }

    public static class Columns {
        public String id;
        public String title;
        /**
         * Read with optInt, so a column without a score gets 0.
         */
        public int score;
    }

    public static class RowQuote {
        public boolean isEnabled;
        public String[] quoteTopicIds;
    }

    public static class MatrixScaleOptionGroup {
        public String name;
        public String[] rowIds;
        public List<Rows> rows;
    }
}
