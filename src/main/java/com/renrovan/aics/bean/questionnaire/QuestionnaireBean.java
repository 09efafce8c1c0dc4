/*
 * Builds the in-memory questionnaire from its settings and a JSON array of items. parseJSON copies
 * the settings onto a new bean, then passes each item to parseQuestion. parseQuestion picks a bean
 * class by the item's "type" string and delegates to that class's own parseJSON. An item comes
 * back null if it is not an object, has an unknown type, or fails its own parsing, and null items
 * are dropped. So the list can be shorter than the array, and the remaining items keep their array
 * order.
 */
package com.renrovan.aics.bean.questionnaire;

import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A whole questionnaire: its settings and the flat list of its questions in page order, each
 * parsed into the bean of its type. Items of a type the adapter does not know are left out.
 */
public class QuestionnaireBean extends BaseBean {
    /**
     * Holds only the items that parsed, so an index here need not match the same index in the
     * source array.
     */
    public List<QuestionnaireCommonBean> questions;
    public String title;
    public String describe;
    public String version;
    public String languageCode;
    public boolean canCommit;
    public String reason;
    public boolean displayQuestionTitle;
    public boolean displayQuestionNumber;
    public boolean displayQuestionTag;

    public static QuestionnaireBean parseJSON(JSONArray items, String title, String describe, String version, String languageCode,
                                              boolean canCommit, String reason, boolean displayQuestionTitle,
                                              boolean displayQuestionNumber, boolean displayQuestionTag) {
        try {
            QuestionnaireBean bean = new QuestionnaireBean();
            bean.title = title;
            bean.describe = describe;
            bean.version = version;
            bean.languageCode = languageCode;
            bean.canCommit = canCommit;
            bean.reason = reason;
            bean.displayQuestionTitle = displayQuestionTitle;
            bean.displayQuestionNumber = displayQuestionNumber;
            bean.displayQuestionTag = displayQuestionTag;
            bean.questions = new ArrayList<>();
            // A null items array throws NullPointerException inside the try, so the whole parse
            // returns null rather than an empty questionnaire.
            for (int i = 0; i < items.length(); i++) {
                // optJSONObject yields null for a non-object entry, parseQuestion passes that null
                // back, and the check below skips it.
                QuestionnaireCommonBean question = parseQuestion(items.optJSONObject(i));
                if (question != null) {
                    bean.questions.add(question);
                }
            }
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    private static QuestionnaireCommonBean parseQuestion(JSONObject item) {
        if (item == null) {
            return null;
        }
        // Types are compared with equals, so a match must be exact, including case.
        String type = item.optString("type");
        // Several types share one bean class: radio and scoreRadio both go to RadioQuestionBean,
        // and any difference between them is left to that class's parser.
        if (type.equals(QuestionnaireCommonBean.QuestionType.radio) || type.equals(QuestionnaireCommonBean.QuestionType.scoreRadio)) {
            return RadioQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.checkbox) || type.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)) {
            return CheckboxQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.sort)) {
            return SortQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.fillBlank)) {
            return FillBlankQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.matrixScale)) {
            return MatrixScaleQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.regularScale) || type.equals(QuestionnaireCommonBean.QuestionType.npsScale)) {
            return RegularScaleBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.matrixRadio) || type.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
            return MatrixRadioQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.weight)) {
            return WeightQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.fileUpload)) {
            return FileUploadBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.paginator) || type.equals(QuestionnaireCommonBean.QuestionType.end)) {
            return PaginationQuestionBean.parseJSON(item);
        } else if (type.equals(QuestionnaireCommonBean.QuestionType.title) || type.equals(QuestionnaireCommonBean.QuestionType.description)) {
            return TitleQuestionBean.parseJSON(item);
        }
        // Any type without a branch falls through to null, so a new question type needs a branch
        // here before it can appear in the questionnaire.
        return null;
    }
}
