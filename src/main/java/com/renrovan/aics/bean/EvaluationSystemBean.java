/*
 * Describes the rating dialog: its title, its star settings, the rules for each score and the
 * submit button. The config comes either from the server JSON through parseJSON or from string
 * resources through defaultEvaluationSystem. The default path builds the same JSON shape and
 * passes it through parseJSON, so both paths fill the object the same way. Each section starts out
 * empty and is filled only when its key holds an object or array of that kind. Callers then fetch
 * the entry for a chosen score with getEvaluateContentConfigs.
 */
package com.renrovan.aics.bean;

import android.content.Context;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * How the rating dialog looks and what it asks at each score: title, stars (default, zero allowed, end remarks),
 * per score the tags, their remark, the text input and what is required, and the submit button's text.
 */
public class EvaluationSystemBean {
    /**
     * These defaults keep every getter non-null when a section is missing. The content array
     * starts empty, so with no configs every score lookup returns null.
     */
    private TitleConfig titleConfig = new TitleConfig();
    private StarConfig starConfig = new StarConfig();
    private EvaluateContentConfigs[] evaluateContentConfigs = new EvaluateContentConfigs[0];
    private SubmitConfig submitConfig = new SubmitConfig();

    /**
     * {titleConfig{title}, starConfig{defaultStar, allowZeroStar, oneStarRemark, fiveStarRemark},
     * evaluateContentConfigs[{score, requiredTag, requiredInput, inputLimit, tagRemark, showTagRemark, showTags,
     * tags[{tagId, tagName}], inputPrompt, showInput}], submitConfig{submitBtnText}}
     */
    public static EvaluationSystemBean parseJSON(JSONObject object) {
        EvaluationSystemBean bean = new EvaluationSystemBean();
        // optJSONObject gives null when the key is missing or is not an object. In that case
        // TitleConfig keeps a null title.
        JSONObject title = object.optJSONObject("titleConfig");
        if (title != null) {
            bean.titleConfig.title = title.optString("title");
        }
        JSONObject star = object.optJSONObject("starConfig");
        if (star != null) {
            // Missing keys fall back to 0, false or "". A server config without starConfig
            // therefore preselects 0 stars and forbids zero stars.
            bean.starConfig.defaultStar = star.optInt("defaultStar");
            bean.starConfig.allowZeroStar = star.optBoolean("allowZeroStar");
            bean.starConfig.oneStarRemark = star.optString("oneStarRemark");
            bean.starConfig.fiveStarRemark = star.optString("fiveStarRemark");
        }
        JSONArray contents = object.optJSONArray("evaluateContentConfigs");
        if (contents != null) {
            // The array takes the server's order and length. Scores do not need to be contiguous
            // or sorted, because lookups scan the whole array.
            bean.evaluateContentConfigs = new EvaluateContentConfigs[contents.length()];
            for (int i = 0; i < contents.length(); i++) {
                bean.evaluateContentConfigs[i] = EvaluateContentConfigs.parseJSON(contents.optJSONObject(i));
            }
        }
        JSONObject submit = object.optJSONObject("submitConfig");
        if (submit != null) {
            bean.submitConfig.submitBtnText = submit.optString("submitBtnText");
        }
        return bean;
    }

    /** The built-in dialog: five stars (nps 0-10), complaint tags at the low scores, praise tags above. */
    public static EvaluationSystemBean defaultEvaluationSystem(Context context) {
        try {
            // Each band's tag array is shared by all scores in that band. Every entry still parses
            // its own Tag objects from it, so the parsed configs share no Tag instances.
            JSONArray low = new JSONArray();
            JSONArray high = new JSONArray();
            for (int i = 1; i <= 3; i++) {
                // Low tags get ids 1 to 3 and high tags 11 to 13. For example, i = 2 gives low id
                // 2 from tgs_aics_evaluate_tag_low_2 and high id 12 from
                // tgs_aics_evaluate_tag_high_2.
                low.put(new JSONObject().put("tagId", i).put("tagName", ResourceUtil.getString(context, "tgs_aics_evaluate_tag_low_" + i)));
                high.put(new JSONObject().put("tagId", 10 + i).put("tagName", ResourceUtil.getString(context, "tgs_aics_evaluate_tag_high_" + i)));
            }
            JSONArray contents = new JSONArray();
            // This builds eleven entries, one for each score from 0 to 10. None of them requires a
            // tag or input, and each allows 200 characters.
            for (int score = 0; score <= 10; score++) {
                // Scores 0 to 3 use the low tags and low remark, and scores 4 to 10 the high ones.
                // So score 3 gets complaint tags and score 4 gets praise tags.
                boolean bad = score <= 3;
                contents.put(new JSONObject().put("score", score).put("requiredTag", false).put("requiredInput", false)
                        .put("inputLimit", 200).put("showTagRemark", true).put("showTags", true).put("showInput", true)
                        .put("tagRemark", ResourceUtil.getString(context, bad ? "tgs_aics_evaluate_tag_remark_low" : "tgs_aics_evaluate_tag_remark_high"))
                        .put("tags", bad ? low : high)
                        .put("inputPrompt", ResourceUtil.getString(context, "tgs_aics_evaluate_input_prompt")));
            }
            // The JSON is run through parseJSON so the built-in config fills exactly the fields a
            // server config would. It preselects 5 stars and does not allow zero.
            return parseJSON(new JSONObject()
                    .put("titleConfig", new JSONObject().put("title", ResourceUtil.getString(context, "tgs_aics_evaluate_dialog_title")))
                    .put("starConfig", new JSONObject().put("defaultStar", 5).put("allowZeroStar", false)
                            .put("oneStarRemark", ResourceUtil.getString(context, "tgs_aics_evaluate_worst"))
                            .put("fiveStarRemark", ResourceUtil.getString(context, "tgs_aics_evaluate_best")))
                    .put("evaluateContentConfigs", contents)
                    .put("submitConfig", new JSONObject().put("submitBtnText", ResourceUtil.getString(context, "tgs_aics_evaluate_submit"))));
        } catch (Exception e) {
            // JSONObject.put declares JSONException, and the resource lookups can fail too. Any
            // failure gives an empty bean: its title is null and it has no score entries, so every
            // score lookup returns null.
            ErrorUtils.printExceptionInfo(e);
            return new EvaluationSystemBean();
        }
    }

    public TitleConfig getTitleConfig() {
        return titleConfig;
    }

    public StarConfig getStarConfig() {
        return starConfig;
    }

    /** The config of this score, or null when there is none. */
    public EvaluateContentConfigs getEvaluateContentConfigs(int score) {
        // This is a linear scan, so when scores repeat the first matching entry wins.
        for (EvaluateContentConfigs config : evaluateContentConfigs) {
            if (config.score == score) {
                return config;
            }
        }
        return null;
    }

    public SubmitConfig getSubmitConfig() {
        return submitConfig;
    }

    /**
     * The fields of these nested classes have no setters. Only the outer and nested parseJSON
     * methods write them, which Java allows because they share the enclosing class.
     */
    public static class TitleConfig {
        private String title;

        public String getTitle() {
            return title;
        }
    }

    public static class StarConfig {
        /**
         * This is the star count preselected when the dialog opens, and it is 0 when the key is
         * absent.
         */
        private int defaultStar;
        private boolean allowZeroStar;
        private String oneStarRemark;
        private String fiveStarRemark;

        public int getDefaultStar() {
            return defaultStar;
        }

        public boolean isAllowZeroStar() {
            return allowZeroStar;
        }

        public String getOneStarRemark() {
            return oneStarRemark;
        }

        public String getFiveStarRemark() {
            return fiveStarRemark;
        }
    }

    /**
     * Holds the rules for one score: whether tags and input are shown, whether they are required,
     * the remark above the tags, the input prompt and the input length.
     */
    public static class EvaluateContentConfigs {
        private int score;
        private boolean requiredTag;
        private boolean requiredInput;
        private int inputLimit;
        private String tagRemark;
        private boolean showTagRemark;
        private boolean showTags;
        private Tag[] tags = new Tag[0];
        private String inputPrompt;
        private boolean showInput;

        public static EvaluateContentConfigs parseJSON(JSONObject object) {
            EvaluateContentConfigs config = new EvaluateContentConfigs();
            config.score = object.optInt("score");
            config.requiredTag = object.optBoolean("requiredTag");
            config.requiredInput = object.optBoolean("requiredInput");
            // This is 0 when the key is absent. The built-in config sets 200.
            config.inputLimit = object.optInt("inputLimit");
            config.tagRemark = object.optString("tagRemark");
            config.showTagRemark = object.optBoolean("showTagRemark");
            config.showTags = object.optBoolean("showTags");
            config.inputPrompt = object.optString("inputPrompt");
            config.showInput = object.optBoolean("showInput");
            // When the key is missing, tags stay the empty starting array, so getTags does not
            // return null.
            JSONArray tags = object.optJSONArray("tags");
            if (tags != null) {
                config.tags = new Tag[tags.length()];
                for (int i = 0; i < tags.length(); i++) {
                    Tag tag = new Tag();
                    // optJSONObject(i) is called once per field. Both calls return the same
                    // element, so the id and name come from the same tag object.
                    tag.tagId = tags.optJSONObject(i).optInt("tagId");
                    tag.tagName = tags.optJSONObject(i).optString("tagName");
                    config.tags[i] = tag;
                }
            }
            return config;
        }

        public boolean isRequiredTag() {
            return requiredTag;
        }

        public boolean isRequiredInput() {
            return requiredInput;
        }

        public int getInputLimit() {
            return inputLimit;
        }

        public String getTagRemark() {
            return tagRemark;
        }

        public boolean isShowTagRemark() {
            return showTagRemark;
        }

        public boolean isShowTags() {
            return showTags;
        }

        public Tag[] getTags() {
            return tags;
        }

        public String getInputPrompt() {
            return inputPrompt;
        }

        public boolean isShowInput() {
            return showInput;
        }
    }

    /**
     * A Tag is filled only by EvaluateContentConfigs.parseJSON. Its id and name come from the tags
     * of one score entry.
     */
    public static class Tag {
        private int tagId;
        private String tagName;

        public int getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }
    }

    /**
     * This is filled only from submitConfig.submitBtnText, and stays null when the section is
     * missing.
     */
    public static class SubmitConfig {
        private String submitBtnText;

        public String getSubmitBtnText() {
            return submitBtnText;
        }
    }
}
