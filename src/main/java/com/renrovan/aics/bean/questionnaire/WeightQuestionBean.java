/*
 * Models a weight question whose rows share points that must add up to 100. parseJSON reads the
 * rows and builds three things from them: showRows as a copy, an optional rowsQuote from the radio
 * quote parser, and option groups. Each group holds the parsed Row objects whose ids it lists.
 * isCanSubmit sums the row values, and buildJSONByBean writes each row's id, title and value back.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A weight question: the player shares 100 points over the rows. Each row's value is its share;
 * isWritten tells a row the player set from one left at 0.
 */
public class WeightQuestionBean extends QuestionnaireCommonBean {
    public List<Row> rows;
    /**
     * Holds the same Row objects as rows in a separate list, so a value set through either list is
     * seen by both.
     */
    public List<Row> showRows;
    public RowsQuote rowsQuote;
    public List<OptionGroup> optionGroups;

    @Override
    public boolean isCanSubmit(Context context) {
        canSubmit = true;
        cannotSubmitReason = "";
        float total = 0;
        // Sums as float and compares the rounded total, so 33.3, 33.3 and 33.4 pass. A total of
        // 99.6 rounds to 100 and passes; 99.4 rounds to 99 and fails.
        for (Row row : rows) {
            total += row.value;
        }
        // An optional question left at zero passes. Once the total is above zero, it must round to
        // 100 whether or not the question is required.
        if ((isRequired || total > 0) && Math.round(total) != 100) {
            canSubmit = false;
            // The tip gets the rounded total, e.g. 80 when the rows hold 50 and 30.
            cannotSubmitReason = String.format(ResourceUtil.getString(context, "tgs_aics_questionnaire_weight_modify_tip"), Math.round(total));
        }
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        WeightQuestionBean bean = (WeightQuestionBean) curBean;
        JSONObject jsonObject = questionnaireBean2JSONStr(bean);
        try {
            JSONArray rowArray = new JSONArray();
            for (Row row : bean.rows) {
                // Only id, title and value are written; isWritten is not.
                rowArray.put(new JSONObject().put("id", row.id).put("title", row.title).put("value", row.value));
            }
            jsonObject.put("rows", rowArray);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static WeightQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            WeightQuestionBean bean = new WeightQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            bean.rows = new ArrayList<>();
            JSONArray rowsArray = resp.optJSONArray("rows");
            if (rowsArray != null) {
                for (int i = 0; i < rowsArray.length(); i++) {
                    JSONObject rowObj = rowsArray.optJSONObject(i);
                    if (rowObj != null) {
                        Row row = new Row();
                        row.id = rowObj.optString("id");
                        row.title = rowObj.optString("title");
                        // A missing or unconvertible value becomes 0, and the double is narrowed
                        // to float.
                        row.value = (float) rowObj.optDouble("value", 0);
                        bean.rows.add(row);
                    }
                }
            }
            bean.showRows = new ArrayList<>(bean.rows);
            JSONObject quoteObj = resp.optJSONObject("rowsQuote");
            if (quoteObj != null) {
                RadioQuestionBean.OptionQuote quote = RadioQuestionBean.OptionQuote.parseJSON(quoteObj);
                bean.rowsQuote = new RowsQuote();
                bean.rowsQuote.isEnabled = quote.isEnabled;
                // Arrays.asList gives a fixed-size list backed by the array, so adding to or
                // removing from it throws. A missing id array becomes an empty ArrayList instead.
                bean.rowsQuote.quoteTopicIds = quote.quoteTopicIds == null ? new ArrayList<>() : Arrays.asList(quote.quoteTopicIds);
            }
            bean.optionGroups = new ArrayList<>();
            JSONArray groupsArray = resp.optJSONArray("optionGroups");
            if (groupsArray != null) {
                for (int i = 0; i < groupsArray.length(); i++) {
                    // Entries the group parser returns null for are skipped.
                    RadioQuestionBean.OptionGroup group = RadioQuestionBean.OptionGroup.parseJSON(groupsArray.optJSONObject(i));
                    if (group != null) {
                        OptionGroup item = new OptionGroup();
                        item.name = group.name;
                        item.rows = new ArrayList<>();
                        // Group rows follow the order of rows, not of the group's optionIds. Ids
                        // that name no row are ignored, and a group without optionIds gets an
                        // empty row list.
                        for (Row row : bean.rows) {
                            if (group.optionIds != null && Arrays.asList(group.optionIds).contains(row.id)) {
                                item.rows.add(row);
                            }
                        }
                        bean.optionGroups.add(item);
                    }
                }
            }
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    public static class Row {
        public String id;
        public String title;
        public float value;
        /**
         * Nothing in this class sets it, so after parsing it is false.
         */
        public boolean isWritten;
    }

    public static class RowsQuote {
        public boolean isEnabled;
        public List<String> quoteTopicIds;
    }

    public static class OptionGroup {
        public String name;
        public List<Row> rows;
    }
}
