/*
 * Abstract base for one questionnaire question: it reads the fields every question type shares
 * from a JSON object into a bean and writes them back, and it decides whether the question is
 * hidden by linkage to other questions' answers. Subclasses hold the typed answer in currentValue
 * and implement validation and their own JSON building. parseCommonJSON must run first, since
 * relation checks rely on its non-null strings. After any answer changes, refreshData with the
 * full question list recomputes isRelationHidden from the other beans' current answers. Nested
 * classes hold the parsed linkage rules, title video settings and the string constants these
 * comparisons use.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.adapter.QuestionnaireRecyclerAdapter;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class QuestionnaireCommonBean {
    public String id;
    public String originalTitle;
    public String title;
    public String originalDescription;
    public String description;
    public boolean isRequired;
    public String questionType;
    public boolean isHidden;
    /**
     * Relation checks read a parent's answer only as a List of option ids or as a String;
     * isCanSubmitChosenOptions treats anything that is not a List as no choice.
     */
    public Object currentValue;//答案，根据不同的类型答案也不同
    public boolean canSubmit = true;//默认是可以提交的
    /**
     * Both this and canSubmit are reset to true and "" at the start of isCanSubmitChosenOptions,
     * so they describe only the latest check.
     */
    public String cannotSubmitReason;//不能提交的原因
    public TitleConfig titleConfig;
    public String displayedTitle;//页面显示的topic
    public List<QuestionRelations> questionRelations;//问题联动条件
    public String questionRelationsType;//多个联动条件之间的关系，见 QuestionRelationsType
    /**
     * Written only by setRelationHidden, reached through refreshData; it stays false until that
     * first runs.
     */
    public boolean isRelationHidden;//是否是被联动隐藏了
    public int topicNumber;//topic 序号

    //通用结构转换为 jsonStr
    public static JSONObject questionnaireBean2JSONStr(QuestionnaireCommonBean bean) {
        // Writes originalTitle and originalDescription rather than the converted display text, so
        // raw HTML survives a round trip through parseCommonJSON; titleConfig is not written back.
        JSONObject commonJSON = new JSONObject();
        try {
            commonJSON.put("type", bean.questionType);
            commonJSON.put("id", bean.id);
            commonJSON.put("title", bean.originalTitle);
            commonJSON.put("description", bean.originalDescription);
            commonJSON.put("required", bean.isRequired);
            commonJSON.put("hidden", bean.isHidden);
            JSONArray relationArray = new JSONArray();
            if (bean.questionRelations != null) {
                for (QuestionRelations item : bean.questionRelations) {
                    relationArray.put(QuestionRelations.bean2JSONStr(item));
                }
            }
            // An empty array is still written when there are no relations.
            commonJSON.put("topicRelations", relationArray);
            commonJSON.put("topicRelationsType", bean.questionRelationsType);
            commonJSON.put("topicNumber", bean.topicNumber);
        } catch (Exception e){
            // On failure the object filled so far is returned, not null.
            ErrorUtils.printExceptionInfo(e);
        }
        return commonJSON;
    }

    //<p 换为 <span，</p> 换为 </span><br/>，再去掉末尾的 <br/>
    public static String htmlDealWith(String text) {
        // Only text wrapped whole in a paragraph is converted; e.g. "<p>a</p><p>b</p>" becomes
        // "<span>a</span><br/><span>b</span><br/>", then the trim below gives
        // "<span>a</span><br/><span>b</span>".
        if (text.startsWith("<p") && text.endsWith("</p>")) {
            String temp = text.replaceAll("<p", "<span").replaceAll("</p>", "</span><br/>");
            // The last five characters are the "<br/>" added after the final span.
            return temp.substring(0, temp.length() - 5);
        }
        return text;
    }

    /**
     * Fills an existing subclass instance in place, using the same keys questionnaireBean2JSONStr
     * writes; a null object leaves the bean untouched.
     */
    public static void parseCommonJSON(JSONObject jsonObj, QuestionnaireCommonBean commonBean) {
        if (jsonObj == null) {
            return;
        }
        try {
            // optString yields "" for a missing key, so the string fields are never null after
            // parsing, which the equals calls in the relation logic depend on.
            commonBean.questionType = jsonObj.optString("type");
            int topicNumber = jsonObj.optInt("topicNumber");
            commonBean.id = jsonObj.optString("id");
            String title = jsonObj.optString("title");
            commonBean.originalTitle = title;
            // The display title gets the span conversion while originalTitle keeps the raw text
            // for serialization.
            commonBean.title = htmlDealWith(title);
            String description = jsonObj.optString("description");
            commonBean.originalDescription = description;
            commonBean.description = htmlDealWith(description);
            commonBean.isRequired = jsonObj.optBoolean("required");
            commonBean.isHidden = jsonObj.optBoolean("hidden");
            // Null when the JSON has no titleConfig object.
            commonBean.titleConfig = TitleConfig.parseJSON(jsonObj.optJSONObject("titleConfig"));
            List<QuestionRelations> questionRelations = new ArrayList<>();
            JSONArray relationArray = jsonObj.optJSONArray("topicRelations");
            if (relationArray != null && relationArray.length() > 0) {
                for (int i = 0; i < relationArray.length(); i++) {
                    JSONObject relation = relationArray.optJSONObject(i);
                    // Entries that are not objects, or that fail to parse, are skipped rather than
                    // stored as null.
                    if (relation != null) {
                        QuestionnaireCommonBean.QuestionRelations item = QuestionnaireCommonBean.QuestionRelations.parseJSON(relation);
                        if (item != null) {
                            questionRelations.add(item);
                        }
                    }
                }
            }
            // Always a non-null list after a successful parse, empty when there are no relations.
            commonBean.questionRelations = questionRelations;
            commonBean.questionRelationsType = jsonObj.optString("topicRelationsType");
            commonBean.topicNumber = topicNumber;
        } catch (Exception e){
            ErrorUtils.printExceptionInfo(e);
        }
    }

    /**
     * Must receive the whole question list, since related questions are looked up in it by id;
     * call again whenever a parent's answer changes.
     */
    public void refreshData(List<QuestionnaireCommonBean> datas) {
        setRelationHidden(datas);
    }

    public abstract boolean isCanSubmit(Context context);

    /**
     * isCanSubmit for a question whose currentValue is the List of chosen option ids: a required one needs a choice
     * while an option is shown, and each chosen option whose own form is required needs its text.
     */
    protected boolean isCanSubmitChosenOptions(Context context, List<? extends RadioQuestionBean.Options> options) {
        canSubmit = true;
        cannotSubmitReason = "";
        // A missing or non-List answer counts as nothing chosen.
        List<?> chosen = currentValue instanceof List ? (List<?>) currentValue : new ArrayList<>();
        if (chosen.isEmpty()) {
            boolean anyShown = false;
            // Null options and options hidden either directly or by linkage do not count, so a
            // required question whose options are all hidden can still be submitted empty.
            for (int i = 0; options != null && i < options.size(); i++) {
                anyShown |= options.get(i) != null && !options.get(i).isHidden && !options.get(i).isOptionRelationHidden;
            }
            if (isRequired && anyShown) {
                canSubmit = false;
                cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_answer_required");
            }
            return canSubmit;
        }
        if (options != null) {
            for (RadioQuestionBean.Options option : options) {
                // Only options present in the chosen id list are checked; an unchosen option's
                // blank form is ignored.
                if (chosen.contains(option.id) && option.optionForm != null && option.optionForm.isRequired
                        && TextUtils.isEmpty(option.optionForm.currentValue)) {
                    canSubmit = false;
                    cannotSubmitReason = ResourceUtil.getString(context, "tgs_aics_questionnaire_error_fill_option_blank");
                    break;
                }
            }
        }
        return canSubmit;
    }

    /**
     * With one relation its result is used directly; with several, questionRelationsType combines
     * them, and any other type value leaves the question shown.
     */
    private void setRelationHidden(List<QuestionnaireCommonBean> datas) {
        //isRelationHidden = true;表示被联动隐藏了
        boolean isReallyHidden = false;
        if (questionRelations != null && questionRelations.size() > 0) {
            if (questionRelations.size() == 1) {//一个条件，只有一个判断:题目或者矩阵子问题被选
                isReallyHidden = isSingleRelationHidden(questionRelations.get(0), datas);
            } else {//多个条件，有2个判断
                //先给这个变量赋一个初始值，or则为true, and则为false
                if (questionRelationsType.equals(QuestionRelationsType.or)) {
                    isReallyHidden = true;
                }
                for (QuestionRelations questionRelation : questionRelations) {
                    if (questionRelationsType.equals(QuestionRelationsType.or)) {
                        // Once the value is false, && skips the remaining isSingleRelationHidden
                        // calls.
                        isReallyHidden = isReallyHidden && isSingleRelationHidden(questionRelation, datas);
                    } else if (questionRelationsType.equals(QuestionRelationsType.and)) {
                        // For and the question starts shown and becomes hidden if any single
                        // condition hides it, e.g. shown, hidden gives false || true = true.
                        isReallyHidden = isReallyHidden || isSingleRelationHidden(questionRelation, datas);
                    }
                }
            }
        }
        isRelationHidden = isReallyHidden;
    }

    /**
     * Returns true when this one rule hides the question; a rule whose parent question or matrix
     * row cannot be found leaves the question shown.
     */
    private boolean isSingleRelationHidden(QuestionRelations questionRelation, List<QuestionnaireCommonBean> datas) {
        boolean isHidden = false;
        if (TextUtils.isEmpty(questionRelation.relationId) && TextUtils.isEmpty(questionRelation.relationRowId)) {//两个都没有赋值，isHidden 永远为false
            return isHidden;
        }
        // parseJSON leaves relationValues null when the array is missing or empty, so this treats
        // that as no listed values.
        String[] relationValues = questionRelation.relationValues != null ? questionRelation.relationValues : new String[0];
        if (!TextUtils.isEmpty(questionRelation.relationId) && TextUtils.isEmpty(questionRelation.relationRowId)) {//只关联了题目
            //查找被关联的题目
            QuestionnaireCommonBean parent = null;
            for (QuestionnaireCommonBean bean : datas) {
                // Beans of types the adapter does not process are never matched as parents.
                if (QuestionnaireRecyclerAdapter.isNotNeedDealWithQuestionType(bean.questionType)) {
                    continue;
                }
                if (bean.id.equals(questionRelation.relationId)) {
                    parent = bean;
                    break;
                }
            }
            if (parent != null) {
                // Hidden unless every listed value is in the parent's List answer, e.g. values
                // [a,b] with answer [a] gives true && true && false = false, inverted to hidden; a
                // non-List answer leaves true, inverted to shown.
                if (questionRelation.relationType.equals(RelationType.all)) {//all“题目下所有子题目都被选择”
                    isHidden = true;
                    for (String relationValue : relationValues) {
                        if (parent.currentValue instanceof List) {
                            isHidden = isHidden && ((List) parent.currentValue).contains(relationValue);
                        }
                    }
                    isHidden = !isHidden;//倒置
                } else if (questionRelation.relationType.equals(RelationType.none)) {//none 题目下所有选项都没有被选择
                    // The flag stays true only if every listed value is in the List answer, e.g.
                    // values [a,b] with answer [a,b] stays true, while [a] turns false.
                    isHidden = true;
                    for (String relationValue : relationValues) {
                        if (parent.currentValue instanceof List && ((List) parent.currentValue).contains(relationValue)) {
                            isHidden = isHidden && true;
                        } else {
                            isHidden = isHidden && false;
                        }
                    }
                    // No answer at all overrides the loop and hides the question.
                    if (parent.currentValue == null || (parent.currentValue instanceof List && ((List) parent.currentValue).isEmpty())) {//没有任何选中时隐藏
                        isHidden = true;
                    }
                } else if (questionRelation.relationType.equals(RelationType.some)) {//some 题目下的某些特定选题中至少一个被选择
                    // The isHidden || term keeps the flag true once any value matches, so the loop
                    // ends true when at least one listed value is chosen; a String answer is
                    // compared with equals, e.g. values [a,b] with answer "b" gives true, inverted
                    // to shown.
                    isHidden = false;
                    for (String relationValue : relationValues) {
                        if (parent.currentValue instanceof List && (isHidden || ((List) parent.currentValue).contains(relationValue))) {
                            isHidden = true;
                        } else if (parent.currentValue instanceof String && (isHidden || relationValue.equals((String) parent.currentValue))) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                    }
                    isHidden = !isHidden;//倒置
                } else if (questionRelation.relationType.equals(RelationType.incomplete)) {//incomplete 指定选项中任意而不是全部都没有选中
                    // Ends true when any listed value is in the List answer and is not inverted,
                    // e.g. values [a,b] with answer [c] gives false, so shown.
                    isHidden = false;
                    for (String relationValue : relationValues) {
                        if (parent.currentValue instanceof List && (isHidden || ((List) parent.currentValue).contains(relationValue))) {
                            isHidden = true;
                        } else {
                            isHidden = false;
                        }
                    }
                    if (parent.currentValue == null || (parent.currentValue instanceof List && ((List) parent.currentValue).isEmpty())) {//没有任何选中时隐藏
                        isHidden = true;
                    }
                }
            }
        } else if (!TextUtils.isEmpty(questionRelation.relationId) && !TextUtils.isEmpty(questionRelation.relationRowId)) { //题目中的矩阵子问题被选（值被选择）
            //先找到这个的问题
            QuestionnaireCommonBean parent = null;
            // A row-level rule finds the first matrix question owning a row with relationRowId;
            // matrixScale needs both the type string and the class, other matrices only the
            // MatrixRadioQuestionBean class.
            for (QuestionnaireCommonBean bean : datas) {
                if (QuestionnaireRecyclerAdapter.isNotNeedDealWithQuestionType(bean.questionType)) {
                    continue;
                }
                boolean isFind = false;
                if (bean.questionType.equals(QuestionType.matrixScale) && bean instanceof MatrixScaleQuestionBean) {
                    for (MatrixScaleQuestionBean.Rows item : ((MatrixScaleQuestionBean) bean).rows) {
                        if (item.id.equals(questionRelation.relationRowId)) {
                            isFind = true;
                            parent = bean;
                            break;
                        }
                    }
                } else if (bean instanceof MatrixRadioQuestionBean) {
                    for (MatrixRadioQuestionBean.Row item : ((MatrixRadioQuestionBean) bean).rows) {
                        if (item.id.equals(questionRelation.relationRowId)) {
                            isFind = true;
                            parent = bean;
                            break;
                        }
                    }
                }
                if (isFind) {
                    break;
                }
            }
            if (parent == null) {
                return isHidden;
            }

            if (parent instanceof MatrixScaleQuestionBean) {
                MatrixScaleQuestionBean.Rows selectedRow = null;
                for (MatrixScaleQuestionBean.Rows item : ((MatrixScaleQuestionBean) parent).rows) {
                    if (item.id.equals(questionRelation.relationRowId)) {
                        selectedRow = item;
                        break;
                    }
                }
                if (selectedRow == null) {
                    return isHidden;
                }

                // A scale row is shown only when its single value is one of the listed values; an
                // empty list hides it.
                boolean contains = Arrays.asList(relationValues).contains(selectedRow.currentValue);
                isHidden = !contains;
            } else {
                MatrixRadioQuestionBean.Row selectedRow = null;
                for (MatrixRadioQuestionBean.Row item : ((MatrixRadioQuestionBean) parent).rows) {
                    if (item.id.equals(questionRelation.relationRowId)) {
                        selectedRow = item;
                        break;
                    }
                }
                if (selectedRow == null) {
                    return isHidden;
                }
                // For matrixRadio the row value is one option id; an unanswered row is hidden.
                if (parent.questionType.equals(QuestionType.matrixRadio)) {
                    if (selectedRow.currentValue != null) {
                        boolean contains = Arrays.asList(relationValues).contains(selectedRow.currentValue);
                        isHidden = !contains;
                    } else {//未选择时隐藏
                        isHidden = true;
                    }
                } else {//多选
                    // Any other question type on this class is treated as multi-choice, with the
                    // row value read as a list of option ids.
                    List<String> selectedValues = (ArrayList<String>) selectedRow.currentValue;
                    if (selectedValues != null) {
                        if (questionRelation.relationType.equals(RelationType.all)) {//all“所有选项都被选择”
                            isHidden = true;
                            for (String relationValue : relationValues) {
                                isHidden = isHidden && selectedValues.contains(relationValue);
                            }
                            // Hidden unless every listed value is chosen; with no listed values
                            // the flag stays true and inverts to shown.
                            isHidden = !isHidden;
                        } else if (questionRelation.relationType.equals(RelationType.none)) {//none 矩阵选区中不能有指定选项被选择
                            // Not inverted: hidden only when every listed value is chosen, e.g.
                            // values [a,b] with [a] chosen gives false, so shown.
                            isHidden = true;
                            for (String relationValue : relationValues) {
                                isHidden = isHidden && selectedValues.contains(relationValue);
                            }
                        } else if (questionRelation.relationType.equals(RelationType.some)) {//some 矩阵选区中有指定特定选项被选择至少一个
                            isHidden = false;
                            for (String relationValue : relationValues) {
                                isHidden = isHidden || selectedValues.contains(relationValue);
                            }
                            // Hidden unless at least one listed value is chosen.
                            isHidden = !isHidden;
                        } else if (questionRelation.relationType.equals(RelationType.incomplete)) {//incomplete 指定选项中任意而不是全部都没有选中
                            // Hidden when any listed value is chosen; an unknown relationType on a
                            // multi-choice row leaves it shown.
                            isHidden = false;
                            for (String relationValue : relationValues) {
                                isHidden = isHidden || selectedValues.contains(relationValue);
                            }
                        }
                    } else {//未选择时隐藏
                        isHidden = true;
                    }
                }
            }
        }
        return isHidden;
    }

    /**
     * Each subclass builds its full JSON for submission, and questionnaireBean2JSONStr supplies
     * the shared fields.
     */
    abstract public JSONObject buildJSONByBean(QuestionnaireCommonBean curBean);

    /**
     * One linkage condition: with only relationId it tests the question's answer, and with
     * relationRowId as well it tests that row of a matrix question.
     */
    public static class QuestionRelations {
        public String relationId;//问题id
        public String relationRowId;//矩阵子问题id
        public String[] relationValues;//关联选项的id值
        public String relationType;//关联条件类型，见 RelationType

        public static JSONObject bean2JSONStr(QuestionRelations relation) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Keys mirror parseJSON, so the JSON it builds can be read back.
                jsonObject.put("relationTopicId", relation.relationId);
                jsonObject.put("relationRowId", relation.relationRowId);
                JSONArray array = new JSONArray();
                for (String item : relation.relationValues) {
                    array.put(item);
                }
                jsonObject.put("relationValues", array);
                jsonObject.put("relationType", relation.relationType);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return jsonObject;
        }

        /**
         * Returns null on a parse failure, which parseCommonJSON then drops from the list.
         */
        public static QuestionRelations parseJSON(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                QuestionRelations questionRelations = new QuestionRelations();
                questionRelations.relationId = jsonObject.optString("relationTopicId");
                questionRelations.relationRowId = jsonObject.optString("relationRowId");
                JSONArray relationValues = jsonObject.optJSONArray("relationValues");
                if (relationValues != null && relationValues.length() > 0) {
                    questionRelations.relationValues = new String[relationValues.length()];
                    for (int i = 0; i < relationValues.length(); i++) {
                        // Values are trimmed so that they compare with answer ids held as exact
                        // strings.
                        questionRelations.relationValues[i] = relationValues.getString(i).trim();
                    }
                }
                questionRelations.relationType = jsonObject.optString("relationType");
                return questionRelations;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return null;
        }
    }

    /**
     * Video attachments shown with a question title; the list is never null once parsed.
     */
    public static class TitleConfig {
        public List<VideoConfig> video;

        public static TitleConfig parseJSON(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            }
            try {
                TitleConfig item = new TitleConfig();
                item.video = new ArrayList<>();
                JSONArray videoArray = jsonObject.optJSONArray("video");
                if (videoArray != null && videoArray.length() > 0) {
                    for (int i = 0; i < videoArray.length(); i++) {
                        // An array entry that is not an object adds a null element, so readers of
                        // video must allow nulls.
                        item.video.add(VideoConfig.parseJSON(videoArray.optJSONObject(i)));
                    }
                }
                return item;
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
            return null;
        }

        public static class VideoConfig {
            public String url;
            public String poster;
            public String name;
            public int size;


            public static VideoConfig parseJSON(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return null;
                }
                try {
                    VideoConfig item = new VideoConfig();
                    item.url = jsonObject.optString("url");
                    item.poster = jsonObject.optString("poster");
                    item.name = jsonObject.optString("name");
                    // optInt yields 0 for a missing or non-numeric size.
                    item.size = jsonObject.optInt("size");
                    return item;
                } catch (Exception e) {
                    ErrorUtils.printExceptionInfo(e);
                }
                return null;
            }

        }
    }

    /**
     * Values of the type key in question JSON, compared with questionType; fileUpload's string is
     * "upload", not its field name.
     */
    public static class QuestionType {
        public static String description = "description";//文档浏览
        public static String checkbox = "checkbox";//多选
        public static String radio = "radio";//单选
        public static String scoreRadio = "scoreRadio";
        public static String fileUpload = "upload";//上传
        public static String matrixRadio = "matrixRadio";//矩阵单选
        public static String fillBlank = "fillBlank";//填空
        public static String matrixScale = "matrixScale";//矩阵量表
        public static String matrixCheckbox = "matrixCheckbox";//矩阵多选
        public static String scoreCheckbox = "scoreCheckbox";
        public static String npsScale = "npsScale";
        public static String regularScale = "regularScale";
        public static String weight = "weight";
        public static String title = "title";
        public static String paginator = "paginator";//分页
        public static String sort = "sort";//排序题
        public static String end = "end";
    }

    /**
     * Values of topicRelationsType; setRelationHidden treats any other string as making no
     * condition hide the question.
     */
    public static class QuestionRelationsType {//多个关联条件之间的关系
        public static String and = "and";
        public static String or = "or";
    }

    /**
     * Values of relationType within a single relation; an unmatched value leaves that relation
     * from hiding a question-level link.
     */
    public static class RelationType {//关联条件类型
        public static String all = "all";
        public static String none = "none";
        public static String some = "some";
        public static String incomplete = "incomplete";
    }
}
