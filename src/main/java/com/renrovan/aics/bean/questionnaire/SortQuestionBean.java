/*
 * Models a ranking question. parseJSON reads the saved order from "defaultValue" into currentValue
 * as a list of trimmed id strings. It reads the options into two lists, options and
 * originalOptions. buildJSONByBean writes originalOptions back together with currentValue, so the
 * serialised options keep their parse order whatever happens to options. Option parsing, random
 * order and quoting reuse RadioQuestionBean's parsers.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;

import com.renrovan.aics.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A ranking question: currentValue is the List of option ids in the order the player ranked them.
 * originalOptions keeps the options as parsed.
 */
public class SortQuestionBean extends QuestionnaireCommonBean {
    /**
     * Starts with the same option objects as originalOptions but is a separate list, so reordering
     * it leaves originalOptions as parsed.
     */
    public List<SortOptions> options;
    public List<SortOptions> originalOptions;
    public RadioQuestionBean.OptionsRandom optionsRandom;
    public RadioQuestionBean.OptionQuote optionQuote;

    @Override
    public boolean isCanSubmit(Context context) {
        return isCanSubmitChosenOptions(context, options);
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        SortQuestionBean bean = (SortQuestionBean) curBean;
        JSONObject jsonObject = questionnaireBean2JSONStr(bean);
        try {
            JSONArray optionArray = new JSONArray();
            for (SortOptions opt : bean.originalOptions) {
                optionArray.put(RadioQuestionBean.Options.bean2JSON(opt));
            }
            jsonObject.put("options", optionArray);
            // The cast expects currentValue to be a List, which parseJSON always stores. Any other
            // value makes the cast throw, the catch below prints it, and defaultValue is left out.
            jsonObject.put("defaultValue", new JSONArray((List<?>) bean.currentValue));
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static SortQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            SortQuestionBean bean = new SortQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            List<String> ranked = new ArrayList<>();
            JSONArray defaultValue = resp.optJSONArray("defaultValue");
            if (defaultValue != null) {
                for (int i = 0; i < defaultValue.length(); i++) {
                    // optString turns a non-string entry into its string form, e.g. the number 3
                    // becomes "3", before trimming.
                    ranked.add(defaultValue.optString(i).trim());
                }
            }
            bean.currentValue = ranked;
            List<SortOptions> options = new ArrayList<>();
            JSONArray optionsArray = resp.optJSONArray("options");
            if (optionsArray != null) {
                for (int i = 0; i < optionsArray.length(); i++) {
                    JSONObject optionsObj = optionsArray.optJSONObject(i);
                    // Entries that are not objects are skipped, so an option's index need not
                    // match its position in the source array.
                    if (optionsObj != null) {
                        SortOptions option = new SortOptions();
                        RadioQuestionBean.Options.parseJSON(optionsObj, option);
                        options.add(option);
                    }
                }
            }
            bean.options = options;
            // A new list holding the same option objects. A change to an option's fields shows
            // through both lists, but reordering options does not.
            bean.originalOptions = new ArrayList<>(options);
            bean.optionsRandom = RadioQuestionBean.OptionsRandom.parseJSON(resp.optJSONObject("optionsRandom"));
            bean.optionQuote = RadioQuestionBean.OptionQuote.parseJSON(resp.optJSONObject("optionsQuote"));
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    /**
     * Adds nothing to RadioQuestionBean.Options; it only gives sort questions an option type of
     * their own.
     */
    public static class SortOptions extends RadioQuestionBean.Options {
        public SortOptions() {
        }
    }
}
