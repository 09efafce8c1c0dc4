/*
 * Models a multiple-choice question. parseJSON fills the common fields through
 * QuestionnaireCommonBean.parseCommonJSON, then reads the chosen ids, the options and the groups,
 * reusing RadioQuestionBean's parsers for options, randomisation, quote, groups and group
 * settings. buildJSONByBean writes the options and the chosen ids back, and isCanSubmit delegates
 * to the inherited chosen-options check. Each group is copied field by field from a
 * RadioQuestionBean.OptionGroup into a CheckboxOptionGroup.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;

import com.renrovan.aics.utils.ErrorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A multiple-choice question: currentValue is the List of chosen option ids (empty when nothing is
 * chosen). An option may be exclusive (optionMutex) and options may sit in groups.
 */
public class CheckboxQuestionBean extends QuestionnaireCommonBean {
    public List<CheckBoxOptions> options;
    public RadioQuestionBean.OptionsRandom optionsRandom;
    public RadioQuestionBean.OptionQuote optionQuote;
    public List<CheckboxOptionGroup> optionGroups;
    public RadioQuestionBean.OptionGroupsSetting optionGroupsSetting;

    /** True when a group with ids lists this option. */
    public boolean isOptionBelongGroup(String optionId) {
        if (optionGroups != null) {
            for (CheckboxOptionGroup group : optionGroups) {
                // A group whose optionIds is null holds no option, and the match uses
                // String.equals on the ids as stored.
                if (group.optionIds != null && Arrays.asList(group.optionIds).contains(optionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isCanSubmit(Context context) {
        // Runs the inherited chosen-options check over every option of this question.
        return isCanSubmitChosenOptions(context, options);
    }

    @Override
    public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean) {
        // curBean must be a CheckboxQuestionBean, otherwise this cast throws ClassCastException
        // before the try block is reached.
        CheckboxQuestionBean bean = (CheckboxQuestionBean) curBean;
        JSONObject jsonObject = questionnaireBean2JSONStr(bean);
        try {
            JSONArray optionArray = new JSONArray();
            for (CheckBoxOptions opt : bean.options) {
                // Each option is written as radio-option JSON with its optionMutex flag added.
                optionArray.put(RadioQuestionBean.Options.bean2JSON(opt).put("optionMutex", opt.isOptionMutex));
            }
            jsonObject.put("options", optionArray);
            // currentValue is cast to a List, which parseJSON always sets; a failure here is
            // logged and the JSON built so far is returned.
            jsonObject.put("defaultValue", new JSONArray((List<?>) bean.currentValue));
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
        return jsonObject;
    }

    public static CheckboxQuestionBean parseJSON(JSONObject resp) {
        if (resp == null) {
            return null;
        }
        try {
            CheckboxQuestionBean bean = new CheckboxQuestionBean();
            QuestionnaireCommonBean.parseCommonJSON(resp, bean);
            List<String> chosen = new ArrayList<>();
            // Chosen ids are trimmed, so " a " and "a" are the same id; a missing defaultValue
            // leaves the list empty, never null.
            JSONArray defaultValue = resp.optJSONArray("defaultValue");
            if (defaultValue != null) {
                for (int i = 0; i < defaultValue.length(); i++) {
                    chosen.add(defaultValue.optString(i).trim());
                }
            }
            bean.currentValue = chosen;
            List<CheckBoxOptions> options = new ArrayList<>();
            JSONArray optionsArray = resp.optJSONArray("options");
            if (optionsArray != null) {
                for (int i = 0; i < optionsArray.length(); i++) {
                    JSONObject optionsObj = optionsArray.optJSONObject(i);
                    if (optionsObj != null) {
                        CheckBoxOptions option = new CheckBoxOptions();
                        RadioQuestionBean.Options.parseJSON(optionsObj, option);
                        // A missing optionMutex reads as false, so the option is not exclusive.
                        option.isOptionMutex = optionsObj.optBoolean("optionMutex");
                        options.add(option);
                    }
                }
            }
            bean.options = options;
            bean.optionsRandom = RadioQuestionBean.OptionsRandom.parseJSON(resp.optJSONObject("optionsRandom"));
            bean.optionQuote = RadioQuestionBean.OptionQuote.parseJSON(resp.optJSONObject("optionsQuote"));
            List<CheckboxOptionGroup> optionGroups = new ArrayList<>();
            JSONArray groupsArray = resp.optJSONArray("optionGroups");
            if (groupsArray != null) {
                for (int i = 0; i < groupsArray.length(); i++) {
                    // Entries for which OptionGroup.parseJSON returns null are left out of
                    // optionGroups.
                    RadioQuestionBean.OptionGroup group = RadioQuestionBean.OptionGroup.parseJSON(groupsArray.optJSONObject(i));
                    if (group != null) {
                        CheckboxOptionGroup item = new CheckboxOptionGroup();
                        item.name = group.name;
                        item.optionIds = group.optionIds;
                        item.isRandom = group.isRandom;
                        optionGroups.add(item);
                    }
                }
            }
            bean.optionGroups = optionGroups;
            bean.optionGroupsSetting = RadioQuestionBean.OptionGroupsSetting.parseJSON(resp.optJSONObject("optionGroupsSetting"));
            return bean;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
            return null;
        }
    }

    public static class CheckBoxOptions extends RadioQuestionBean.Options {
        public boolean isOptionMutex;
    }

    public static class CheckboxOptionGroup {
        public String name;
        public String[] optionIds;
        public boolean isRandom;
        /**
         * parseJSON leaves this null.
         */
        public List<CheckBoxOptions> options;
    }
}
