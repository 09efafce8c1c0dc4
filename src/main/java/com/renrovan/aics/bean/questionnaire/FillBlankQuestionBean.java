/*
 * Models a fill-in-the-blank question. parseJSON reads inputType ("text" when absent), the
 * placeholder, the date bounds and the default answer. isCanSubmit checks that a required answer
 * is present and that a non-empty answer matches the format its inputType demands, and
 * buildJSONByBean writes these fields back.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import org.json.JSONObject;

/**
 * A fill-in-the-blank question. currentValue is the typed text (a String), null until answered.
 * inputType: text, textarea, integer, decimal, email, phone, landline, phoneOrLandline, yearMonth,
 * date (or datetime); minDate and maxDate bound the date pickers in epoch ms (0 = none).
 */
public class FillBlankQuestionBean extends QuestionnaireCommonBean {
    public String inputType;
    public String placeholder;
    public long minDate;
    public long maxDate;

    @Override
    public boolean isCanSubmit(Context context) {
        canSubmit = true;
        cannotSubmitReason = "";
        String value = (String) currentValue;
        // An empty answer is refused only when the question is required; an optional blank answer
        // skips the format check entirely.
        if (TextUtils.isEmpty(value)) {
            if (isRequired) {
                canSubmit = false;
                cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_answer_required");
            }
            return canSubmit;
        }
        // Any inputType without a pattern below, such as text or date, accepts any non-empty text.
        String pattern = null;
        if (inputType.equals("email")) {
            pattern = "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
        } else if (inputType.equals("phone")) {
            // An optional leading plus sign followed by 6 to 15 digits: "+441234567" passes and
            // "12345" fails.
            pattern = "^\\+?[0-9]{6,15}$";
        } else if (inputType.equals("landline")) {
            pattern = "^[0-9]{2,5}-?[0-9]{5,10}$";
        } else if (inputType.equals("phoneOrLandline")) {
            pattern = "^(\\+?[0-9]{6,15}|[0-9]{2,5}-?[0-9]{5,10})$";
        } else if (inputType.equals("integer")) {
            pattern = "^-?[0-9]+$";
        } else if (inputType.equals("decimal")) {
            pattern = "^-?[0-9]+(\\.[0-9]+)?$";
        }
        // The answer is trimmed before matching, so surrounding spaces do not break a format; the
        // message key is the format prefix plus the inputType, for example
        // tgs_aics_questionnaire_error_format_email.
        if (pattern != null && !value.trim().matches(pattern)) {
            canSubmit = false;
            cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_format_" + inputType);
        }
        return canSubmit;
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        FillBlankQuestionBean bean = (FillBlankQuestionBean) curBean;
        JSONObject jsonObject = questionnaireBean2JSONStr(bean);
        try {
            jsonObject.put("inputType", bean.inputType);
            jsonObject.put("placeholder", bean.placeholder);
            jsonObject.put("minDate", bean.minDate);
            jsonObject.put("maxDate", bean.maxDate);
            // putOpt skips a null currentValue, so an unanswered question has no defaultValue key.
            jsonObject.putOpt("defaultValue", bean.currentValue);
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static FillBlankQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            FillBlankQuestionBean bean = new FillBlankQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            bean.inputType = resp.optString("inputType", "text");
            bean.placeholder = resp.optString("placeholder");
            bean.minDate = resp.optLong("minDate");
            bean.maxDate = resp.optLong("maxDate");
            String value = resp.optString("defaultValue");
            // An empty default becomes null, the unanswered state that isCanSubmit treats as
            // missing.
            bean.currentValue = TextUtils.isEmpty(value) ? null : value;
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }
}
