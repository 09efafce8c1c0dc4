/*
 * Models a rating-scale question and converts it to and from JSON. parseJSON fills the shared
 * fields through QuestionnaireCommonBean.parseCommonJSON, then the scale options, halfScore and
 * scoreDisplayType. buildJSONByBean writes them back through the inherited serializer plus
 * RegularScaleOption.bean2JSON. isCanSubmit checks only that a required question with options has
 * a non-empty currentValue. A failed parse returns null, and a failed serialization returns the
 * partly built object.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegularScaleBean extends QuestionnaireCommonBean{
	public List<RegularScaleOption> options; //数组	; 选项
	public boolean isHalfScore;// boolean	允许在两个选项之间：true：允许 false：不允许
	public String  scoreDisplayType;// 分数展示

	@Override
	public boolean isCanSubmit(Context context) {
		// Reset first so no reason from an earlier failed check survives a later call that passes.
		canSubmit=true;
		cannotSubmitReason="";
		// A question with no options always passes, even when isRequired is set.
		if (options!=null&&options.size()>0) {
			if (isRequired) {
				// TextUtils.isEmpty treats null and "" alike, and parseJSON always starts
				// currentValue at "", so a required scale fails until a value is chosen.
				if (TextUtils.isEmpty((String)currentValue)) {//没有输入
					canSubmit=false;
					cannotSubmitReason=ResourceUtil.getString(context, "tgs_aics_questionnaire_error_answer_required");
				}else {
					canSubmit=true;
				}
			}else {
				canSubmit=true;
			}
		}else {
			canSubmit=true;
		}
		return canSubmit;
	}

	@Override
	public JSONObject buildJSONByBean(QuestionnaireCommonBean questionnaireCommonBean) {
		// The argument must be a RegularScaleBean, otherwise the cast throws ClassCastException.
		return questionnaireBean2JSONStr((RegularScaleBean)questionnaireCommonBean);
	}

	public static  JSONObject  questionnaireBean2JSONStr(RegularScaleBean rsb) {
		JSONObject jsonObject=QuestionnaireCommonBean.questionnaireBean2JSONStr(rsb);
		try {
			JSONArray optionArray=new JSONArray();
			// A null options list is written as an empty array.
			if (rsb.options!=null) {
				for (RegularScaleOption rso : rsb.options) {
					optionArray.put(RegularScaleOption.bean2JSON(rso));
				}
			}
			jsonObject.put("options", optionArray);
			jsonObject.put("halfScore", rsb.isHalfScore);
			jsonObject.put("scoreDisplayType",rsb.scoreDisplayType);
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
		return jsonObject;
	}

	/**
	 * A null input or any exception during parsing yields null.
	 */
	public static RegularScaleBean parseJSON(JSONObject resp) {
		if (resp==null) {
			return null;
		}
		try {
			RegularScaleBean regularScaleBean=new RegularScaleBean();
			//父类
			QuestionnaireCommonBean.parseCommonJSON(resp,  regularScaleBean);
			//当前选中的选项,刚开始没值,所以也没有defaultValue! = ""
			regularScaleBean.currentValue="";

			List<RegularScaleOption> options =new ArrayList<RegularScaleOption>();
			JSONArray optionArray=resp.optJSONArray("options");
			if (optionArray!=null&&optionArray.length()>0) {
				for (int i = 0; i < optionArray.length(); i++) {
					JSONObject optionObj=optionArray.optJSONObject(i);
					if (optionObj!=null) {
						RegularScaleOption temp=new RegularScaleOption();
						RegularScaleOption.parseJSON(optionObj, temp);
						options.add(temp);
					}
				}
			}
			regularScaleBean.options=options;
			// The JSON key halfScore maps to isHalfScore, which is false when the key is absent.
			regularScaleBean.isHalfScore=resp.optBoolean("halfScore");// boolean	允许在两个选项之间：true：允许 false：不允许
			regularScaleBean.scoreDisplayType=resp.optString("scoreDisplayType");// 分数展示
			return regularScaleBean;

		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
			return null;
		}
	}

	public static class RegularScaleOption{
		public String value;//分值
		public String label;//显示
		public String id;

		public static JSONObject bean2JSON(RegularScaleOption rso) {
			JSONObject object=new JSONObject();
			try {
				object.put("label", rso.label);
				object.put("value", rso.value);
				object.put("id", rso.id);
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return object;
		}

		/**
		 * Fills the passed instance in place; a null resp leaves it untouched, and any missing key
		 * becomes "".
		 */
		public static void parseJSON(JSONObject resp, RegularScaleOption option) {
			if (resp==null) {
				return;
			}
			try {
				option.label=resp.optString("label");
				option.value=resp.optString("value");
				option.id=resp.optString("id");
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
		}
	}
}
