/*
 * Parses and re-serialises the row that ends a questionnaire page. The row has nothing to answer,
 * so it never blocks submission, and it carries the page's time limits. parseJSON fills the common
 * fields, then derives isEnd from the question type and reads the two limits; buildJSONByBean
 * starts from the common JSON and adds the limits back.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;

import com.renrovan.aics.utils.ErrorUtils;

import org.json.JSONObject;

/**
 * The button row that ends a page: "paginator" (next page) or "end" (submit), with the page's
 * minimum and maximum answer time in seconds (0 = none).
 */
public class PaginationQuestionBean extends QuestionnaireCommonBean {
    public boolean isRenderedUI;
    public boolean isEnd;
    public int minFillTSecond;
    public int maxFillTSecond;

    @Override
    public boolean isCanSubmit(Context context) {
        // There is nothing to answer, so the check always passes and clears any reason left from
        // an earlier check.
        canSubmit = true;
        cannotSubmitReason = "";
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        JSONObject jsonObject = questionnaireBean2JSONStr(curBean);
        try {
            // The cast expects curBean to be a PaginationQuestionBean. Any other bean throws
            // ClassCastException, which the catch below prints, so only the common fields are
            // returned.
            jsonObject.put("minFillTSecond", ((PaginationQuestionBean) curBean).minFillTSecond);
            jsonObject.put("maxFillTSecond", ((PaginationQuestionBean) curBean).maxFillTSecond);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static PaginationQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            PaginationQuestionBean bean = new PaginationQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            // The type is read only after parseCommonJSON has run on the bean.
            bean.isEnd = QuestionType.end.equals(bean.questionType);
            // optInt gives 0 for a missing or non-numeric key, which the class comment treats as
            // no limit.
            bean.minFillTSecond = resp.optInt("minFillTSecond");
            bean.maxFillTSecond = resp.optInt("maxFillTSecond");
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
