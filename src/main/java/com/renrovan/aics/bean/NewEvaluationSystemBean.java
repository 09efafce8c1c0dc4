package com.renrovan.aics.bean;

import android.content.Context;

import com.renrovan.aics.utils.ConstantUtil;

import org.json.JSONObject;

/** The rating dialog's style (star or nps) and its config; the game may set one at init. */
public class NewEvaluationSystemBean {
    private String style;
    private EvaluationSystemBean evaluationSystemConfig;

    /** {style: "star"|"nps", evaluationSystemConfig: {...}} (config absent: the built-in one). */
    public static NewEvaluationSystemBean parseJSON(JSONObject object) {
        NewEvaluationSystemBean bean = new NewEvaluationSystemBean();
        // A missing style is read as an empty string, not null.
        bean.style = object.optString("style");
        JSONObject config = object.optJSONObject("evaluationSystemConfig");
        // A missing config is left null here; only defaultNewEvaluationSystem fills in the
        // built-in one.
        bean.evaluationSystemConfig = config == null ? null : EvaluationSystemBean.parseJSON(config);
        return bean;
    }

    /**
     * The fallback when the game sets none: the star style with the built-in config, built through
     * the context.
     */
    public static NewEvaluationSystemBean defaultNewEvaluationSystem(Context context) {
        NewEvaluationSystemBean bean = new NewEvaluationSystemBean();
        bean.style = ConstantUtil.EvaluationSystemStyle.star;
        bean.evaluationSystemConfig = EvaluationSystemBean.defaultEvaluationSystem(context);
        return bean;
    }

    public String getStyle() {
        return style;
    }

    public EvaluationSystemBean getEvaluationSystemConfig() {
        return evaluationSystemConfig;
    }
}
