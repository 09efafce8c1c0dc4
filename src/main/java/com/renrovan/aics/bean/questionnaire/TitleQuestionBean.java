/*
 * Handles title and description rows, which carry only the common question fields. Parsing and
 * serialising go straight through the shared helpers, and the submit check always passes.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * A title or description row: text only, nothing to answer.
 */
public class TitleQuestionBean extends QuestionnaireCommonBean {

    @Override
    public boolean isCanSubmit(Context context) {
        // There is nothing to answer, so it passes and clears any earlier reason.
        canSubmit = true;
        cannotSubmitReason = "";
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        return questionnaireBean2JSONStr(curBean);
    }

    public static TitleQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            TitleQuestionBean bean = new TitleQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
