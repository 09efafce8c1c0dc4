/*
 * Models a single-choice questionnaire question and converts it to and from JSON. parseJSON fills
 * the shared fields through QuestionnaireCommonBean.parseCommonJSON, then builds the options,
 * layout, random, quote and group settings through the parseJSON of each static nested class.
 * buildJSONByBean does the reverse, starting from the inherited serializer and adding each nested
 * bean2JSON result. isCanSubmit checks the inherited currentValue against the options' hidden
 * flags, isRequired and the chosen option's optionForm, and stores the outcome in canSubmit and
 * cannotSubmitReason. Each parser and serializer catches its own exceptions and passes them to
 * ErrorUtils. After a failure the parsers return null (Options.parseJSON just stops filling), and
 * the serializers return whatever they had built so far.
 */
package com.renrovan.aics.bean.questionnaire;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioQuestionBean extends QuestionnaireCommonBean{
	/**
	 * parseJSON always sets this to a non-null list, empty when the JSON has none; isCanSubmit and
	 * the serializer walk it, and serialization needs it non-null or the output stops before the
	 * options key.
	 */
	public List<Options> options;
	/**
	 * Each of these settings is null when its key is missing from the parsed JSON, because the
	 * nested parseJSON returns null for a null object.
	 */
	public OptionsRandom  optionsRandom;
	public OptionsLayout  optionsLayout;
	public OptionQuote	  optionQuote;

	/**
	 * Non-null after parseJSON; groups whose parse returned null are left out of the list.
	 */
	public List<OptionGroup> optionGroups;
	public OptionGroupsSetting  optionGroupsSetting;

	@Override
	public boolean isCanSubmit(Context context) {
		// Reset first so a reason left over from an earlier failed check never survives a later
		// call that passes.
		canSubmit=true;
		cannotSubmitReason="";
		if (options!=null&&options.size()>0) {
			//所有选项都隐藏时无需校验
        	boolean canSubmitFlag=true;
        	Iterator<Options> iterator=options.iterator();
        	while (iterator.hasNext()) {
				Options topic=iterator.next();
				if (topic!=null) {
					// The flag stays true only while every option seen is null or hidden; the
					// first visible option turns it false, and the && keeps it false for the rest
					// of the loop, e.g. [hidden, visible, hidden] ends false, [hidden, null] ends
					// true.
					if (canSubmitFlag&&(topic.isHidden||topic.isOptionRelationHidden)) {
						continue;
					}
				}else {
					continue;
				}
				canSubmitFlag=false;
			}
			// When every option is hidden, the question passes even if isRequired is set, because
			// no answer could be given.
			if (canSubmitFlag) {
				canSubmit=true;
				return canSubmit;
			}
			if (isRequired) {
				// TextUtils.isEmpty treats null and "" alike; parseJSON stores "" when
				// defaultValue is absent, so an unanswered required question fails here.
				if (TextUtils.isEmpty((String) currentValue)) {//没有输入
					canSubmit=false;
					cannotSubmitReason=ResourceUtil.getString(context, "tgs_aics_questionnaire_error_answer_required");
				}else {
					// An answer exists, so only the chosen option's extra form can still block
					// submission.
					handleOptionForm(context);
				}
			}else {
				// Not required, but a chosen option with a required form must still be filled in.
				handleOptionForm(context);
			}
		}else {
			canSubmit=true;
		}
		return canSubmit;
	}

	private void handleOptionForm(Context context) {
		// null means nothing was chosen; the "" that parseJSON stores is not null and goes on to
		// the id search below.
		if (currentValue==null) {//如果没有选中选项
			canSubmit=true;
			return;
		}
		Options currentOption=null;
		// Linear search by id where the first match wins, so duplicate ids resolve to the earlier
		// option; e.g. currentValue "b" picks the first option whose id is "b".
		for (Options	opt : options) {
			if (opt.id.equals(currentValue)) {
				currentOption=opt;
				break;
			}
		}
		// A value that matches no option id does not block submission.
		if (currentOption==null) {
			canSubmit=true;
			return;
		}

		Options.OptionForm optionForm=currentOption.optionForm;
		// Only a required form on the chosen option can fail: chosen option "b" with a required
		// form and currentValue "" gives false with the fill-blank message, while currentValue "x"
		// gives true.
		if (optionForm!=null&&optionForm.isRequired) {
			//输入为空
			if (TextUtils.isEmpty(optionForm.currentValue)) {//输入为空
				canSubmit=false;
				cannotSubmitReason=ResourceUtil.getString(context, "tgs_aics_questionnaire_error_fill_option_blank");
			}else {//输入不为空
				canSubmit=true;
			}
		}else {
			canSubmit=true;
		}
	}

	@Override
	public JSONObject buildJSONByBean(QuestionnaireCommonBean questionnaireCommonBean) {
		// The argument must be a RadioQuestionBean; any other subclass throws ClassCastException
		// here.
		return questionnaireBean2JSONStr((RadioQuestionBean)questionnaireCommonBean);
	}

	private JSONObject  questionnaireBean2JSONStr(RadioQuestionBean rqb) {
		// The inherited serializer writes the common fields, and this method adds the
		// radio-specific keys on top.
		JSONObject jsonObject=QuestionnaireCommonBean.questionnaireBean2JSONStr(rqb);
		try {
			// defaultValue is written only when an answer exists, so an unanswered question omits
			// the key and parseJSON reads it back as "".
			if (rqb.currentValue!=null&&!TextUtils.isEmpty((String)rqb.currentValue)) {
				jsonObject.put("defaultValue", rqb.currentValue);
			}
			// Keys are put in order, so an exception part way through (for example a null options
			// or optionGroups list) keeps the keys already added, skips the rest, and the partial
			// object is still returned.
			JSONArray optionArray=new JSONArray();
			for (Options	opt:rqb.options) {
				optionArray.put(Options.bean2JSON(opt));
			}
			jsonObject.put("options",optionArray);
			jsonObject.put("optionsRandom",OptionsRandom.bean2JSON(rqb.optionsRandom));
			jsonObject.put("optionsLayout",OptionsLayout.bean2JSON(rqb.optionsLayout));
			// The key is optionsQuote, unlike the field name optionQuote; parseJSON reads the same
			// key, so the two stay symmetric.
			jsonObject.put("optionsQuote",OptionQuote.bean2JSON(rqb.optionQuote));
			JSONArray optionGroupArray=new JSONArray();
			for (OptionGroup opt:rqb.optionGroups) {
				optionGroupArray.put(OptionGroup.bean2JSON(opt));
			}
			jsonObject.put("optionGroups", optionGroupArray);
			jsonObject.put("optionGroupsSetting", OptionGroupsSetting.bean2JSON(rqb.optionGroupsSetting));
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
		}
		return jsonObject;
	}

	public static RadioQuestionBean parseJSON (JSONObject resp) {
		// A null input gives the same null result as a failed parse, so callers must check for
		// null either way.
		if (resp==null) {
			return null;
		}
		try {
			RadioQuestionBean radioQuestionBean =new RadioQuestionBean();
			//父类
			QuestionnaireCommonBean.parseCommonJSON(resp,  radioQuestionBean);

			//当前选中的选项
			radioQuestionBean.currentValue=resp.optString("defaultValue");

			//选项
			List<Options>	options= new ArrayList<Options>();
			// Entries that are not JSON objects are skipped; every other entry is filled in place
			// by Options.parseJSON, which catches its own errors, so a partly filled option is
			// still added.
			JSONArray optionsArray=resp.optJSONArray("options");
			if (optionsArray!=null&&optionsArray.length()>0) {
				for (int i = 0; i < optionsArray.length(); i++) {
					JSONObject optionsObj=optionsArray.optJSONObject(i);
					if (optionsObj!=null) {
						Options tempOptions=new Options();
						Options.parseJSON(optionsObj,tempOptions);
						options.add(tempOptions);
					}
				}
			}
			radioQuestionBean.options=options;
			//选项随机
			radioQuestionBean.optionsRandom=OptionsRandom.parseJSON(resp.optJSONObject("optionsRandom"));
			//布局
			radioQuestionBean.optionsLayout=OptionsLayout.parseJSON(resp.optJSONObject("optionsLayout"));
			//引用
			radioQuestionBean.optionQuote=OptionQuote.parseJSON(resp.optJSONObject("optionsQuote"));
			//逻辑分组
			List<OptionGroup>	optionGroups= new ArrayList<OptionGroup>();
			// Unlike options, a group whose parse returns null is dropped rather than added.
			JSONArray optionGroupsArray=resp.optJSONArray("optionGroups");
			if (optionGroupsArray!=null&&optionGroupsArray.length()>0) {
				for (int i = 0; i < optionGroupsArray.length(); i++) {
					JSONObject optionGroupsObj=optionGroupsArray.optJSONObject(i);
					if (optionGroupsObj!=null) {
						OptionGroup tempOptionGroup=OptionGroup.parseJSON(optionGroupsObj);
						if (tempOptionGroup!=null) {
							optionGroups.add(tempOptionGroup);
						}
					}
				}
			}
			radioQuestionBean.optionGroups=optionGroups;
			//逻辑分组设置
			radioQuestionBean.optionGroupsSetting=OptionGroupsSetting.parseJSON(resp.optJSONObject("optionGroupsSetting"));
			return radioQuestionBean;
		} catch (Exception e) {
			ErrorUtils.printExceptionInfo(e);
			return null;
		}
	}
	/**
	 * 随机设置
	 *
	 */
	public static class OptionsRandom{
		public String type;//string 全随机：all，不随机：none 部分随机：partial
		public String[] randomIds;// 选项ID数组

		/**
		 * A null argument throws inside the try, so an empty object is returned after logging;
		 * null randomIds are written as an empty array.
		 */
		public static JSONObject bean2JSON(OptionsRandom or) {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("type", or.type);
				JSONArray ridsArray=new JSONArray();
				if (or.randomIds!=null) {
					for (String str : or.randomIds) {
						ridsArray.put(str);
					}
				}
				jsonObject.put("randomIds", ridsArray);
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return jsonObject;
		}

		public static  OptionsRandom parseJSON(JSONObject jsonObject) {
			if (jsonObject==null) {
				return null;
			}
			try {
				OptionsRandom optionsRandom=new OptionsRandom();
				optionsRandom.type=jsonObject.optString("type");
				JSONArray ridsArray=jsonObject.optJSONArray("randomIds");
				// Ids are trimmed; a missing or empty array leaves randomIds null, which bean2JSON
				// writes back as an empty array.
				if (ridsArray!=null&&ridsArray.length()>0) {
					optionsRandom.randomIds=new String[ridsArray.length()];
					for (int j = 0; j < ridsArray.length(); j++) {
						optionsRandom.randomIds[j]=ridsArray.getString(j).trim();
					}
				}
				return optionsRandom;
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
				return null;
			}
		}

	}
	/**
	 * 布局设置
	 *
	 */
	public static  class OptionsLayout{
		public String direction;// string 选项方向horizontal 水平vertical 垂直
		public int    horizontalNum;//number 选项水平数量

		/**
		 * A null argument throws inside the try and yields an empty object after logging.
		 */
		public static JSONObject bean2JSON(OptionsLayout oLayout) {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("direction", oLayout.direction);
				jsonObject.put("horizontalNum", oLayout.horizontalNum);
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return jsonObject;
		}

		public static OptionsLayout parseJSON(JSONObject jsonObject) {
			if (jsonObject==null) {
				return null;
			}
			try {
				OptionsLayout tempLayout=new OptionsLayout();
				tempLayout.direction=jsonObject.optString("direction");
				// optInt gives 0 when horizontalNum is absent or not a number.
				tempLayout.horizontalNum=jsonObject.optInt("horizontalNum");
				return tempLayout;
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
				return null;
			}

		}

	}
	/**
	 * 选项引用
	 *
	 */
	public static class OptionQuote{
		public boolean   isEnabled;
		public String[]  quoteTopicIds;

		public static JSONObject bean2JSON(OptionQuote oq) {
			JSONObject jsonObject=new JSONObject();
			try {
				// isEnabled is written always, and parseJSON defaults it to false when the key is
				// absent.
				jsonObject.put("isEnabled", oq.isEnabled);
				JSONArray quoteTopicIdsArray=new JSONArray();
				if (oq.quoteTopicIds!=null) {
					for (String str : oq.quoteTopicIds) {
						quoteTopicIdsArray.put(str);
					}
				}
				jsonObject.put("quoteTopicIds", quoteTopicIdsArray);
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return jsonObject;
		}

		public static OptionQuote parseJSON(JSONObject jsonObject) {
			if (jsonObject==null) {
				return null;
			}
			try {
				OptionQuote optionQuote=new OptionQuote();
				optionQuote.isEnabled=jsonObject.optBoolean("isEnabled", false);
				JSONArray quoteTopicIdsArray=jsonObject.optJSONArray("quoteTopicIds");
				// Ids are trimmed; a missing or empty array leaves quoteTopicIds null, which
				// bean2JSON writes back as an empty array.
				if (quoteTopicIdsArray!=null) {
					if (quoteTopicIdsArray.length()>0) {
						optionQuote.quoteTopicIds=new String[quoteTopicIdsArray.length()];
						for (int i = 0; i < quoteTopicIdsArray.length(); i++) {
							optionQuote.quoteTopicIds[i]=quoteTopicIdsArray.getString(i).trim();
						}
					}
				}
				return optionQuote;
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
				return null;
			}
		}
	}
	/**
	 * 逻辑分组
	 *
	 */
	public static class OptionGroup{
		public String  name;//组名
		public String  [] optionIds;//选项ID
		public boolean isRandom;
		public List<Options> options;

		/**
		 * Only name, optionIds and isRandom are written; the options list of the group is not part
		 * of the output.
		 */
		public static JSONObject bean2JSON(OptionGroup og) {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("name", og.name);
				JSONArray optionIdsArray=new JSONArray();
				if (og.optionIds!=null) {
					for (String str : og.optionIds) {
						optionIdsArray.put(str);
					}
				}
				jsonObject.put("optionIds", optionIdsArray);
				jsonObject.put("isRandom", og.isRandom);
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return jsonObject;
		}

		public static OptionGroup parseJSON(JSONObject jsonObject) {
			if (jsonObject==null) {
				return null;
			}
			try {
				OptionGroup optionGroup=new OptionGroup();
				optionGroup.name=jsonObject.optString("name");
				JSONArray optionIdsArray=jsonObject.optJSONArray("optionIds");
				// Ids are trimmed; a missing or empty array leaves optionIds null, and isRandom
				// falls back to false when absent.
				if (optionIdsArray!=null&&optionIdsArray.length()>0) {
					optionGroup.optionIds=new String[optionIdsArray.length()];
					for (int j = 0; j < optionIdsArray.length(); j++) {
						optionGroup.optionIds[j]=optionIdsArray.getString(j).trim();
					}
				}
				optionGroup.isRandom=jsonObject.optBoolean("isRandom");
				return optionGroup;
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
				return null;
			}
		}
	}
	/**
	 * group设置
	 *
	 */
	public static class OptionGroupsSetting{
		public boolean  isRandom;//boolean true：组随机 false：组不随机
		public boolean  groupMutex;//boolean true：组互斥 false：组不互斥
		public boolean  withinGroupMutex;
		public boolean  showGroupName;

		/**
		 * All four flags are written; parseJSON below reads each one back as false when its key is
		 * absent.
		 */
		public static JSONObject bean2JSON(OptionGroupsSetting ogSetting) {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("isRandom", ogSetting.isRandom);
				jsonObject.put("groupMutex", ogSetting.groupMutex);
				jsonObject.put("withinGroupMutex", ogSetting.withinGroupMutex);
				jsonObject.put("showGroupName", ogSetting.showGroupName);
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return jsonObject;
		}

		public static OptionGroupsSetting parseJSON(JSONObject jsonObject) {
			if (jsonObject==null) {
				return null;
			}
			try {
				OptionGroupsSetting optionGroupsSetting=new OptionGroupsSetting();
				optionGroupsSetting.isRandom=jsonObject.optBoolean("isRandom");//boolean true：组随机 false：组不随机
				optionGroupsSetting.groupMutex=jsonObject.optBoolean("groupMutex");//boolean true：组互斥 false：组不互斥
				optionGroupsSetting.withinGroupMutex=jsonObject.optBoolean("withinGroupMutex");
				optionGroupsSetting.showGroupName=jsonObject.optBoolean("showGroupName");
				return optionGroupsSetting;
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
				return null;
			}
		}
	}
	/**
	 * 选项描述
	 *
	 */
	public static class Options{
		public String	label;
		public String   value;
		public String	id;
		public boolean  isHidden;//hidden，页面不展示
		public List<String> optionImages;// 单选图片
		public OptionForm   optionForm;
		public String  	optionRelationsType;
		public Double   score;
		public String   optionDescription;



		public boolean  isOptionRelationHidden;
		public List<OptionRelation> optionRelations;


		/**
		 * isHidden travels under the key hidden; isOptionRelationHidden is neither written nor
		 * read by these two methods.
		 */
		public static JSONObject bean2JSON(Options opt) {
			JSONObject jsonObject=new JSONObject();
			try {
				jsonObject.put("label", opt.label);
				jsonObject.put("value", opt.value);
				jsonObject.put("id", opt.id);
				jsonObject.put("hidden", opt.isHidden);
				jsonObject.put("optionDescription",opt.optionDescription);
				// score is a Double; per org.json, putting a null value removes the key, but after
				// parseJSON it always holds a number.
				jsonObject.put("score",opt.score);

				JSONArray optionImageArray=new JSONArray();
				if (opt.optionImages!=null) {
					for (String str : opt.optionImages) {
						optionImageArray.put(str);
					}
				}
				// Written as a flat array of strings, whereas parseJSON reads the URLs from the
				// url array inside an optionImage object.
				jsonObject.put("optionImage", optionImageArray);

				if (opt.optionForm!=null) {
					jsonObject.put("optionForm", OptionForm.bean2JSON(opt.optionForm));
				}

				JSONArray optionRelationsArray=new JSONArray();
				// optionRelations must be non-null here (parseJSON always sets a list), or the
				// exception skips optionRelations and optionRelationsType.
				for (OptionRelation optionRelation : opt.optionRelations) {
					optionRelationsArray.put(OptionRelation.bean2JSON(optionRelation));
				}
				jsonObject.put("optionRelations", optionRelationsArray);
				jsonObject.put("optionRelationsType", opt.optionRelationsType);

			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}
			return jsonObject;
		}

		/**
		 * Fills the passed instance instead of returning one; a null resp leaves it untouched, and
		 * on an exception the fields set before the failure stay while later ones keep their
		 * defaults.
		 */
		public static void parseJSON (JSONObject resp, Options options) {
			if (resp==null) {
				return;
			}
			try {
				// label and optionDescription pass through htmlDealWith, while value and id are
				// kept as read, with "" for any missing key.
				options.label=QuestionnaireCommonBean.htmlDealWith(resp.optString("label"));
				options.value=resp.optString("value");
				options.id=resp.optString("id");
				options.isHidden=resp.optBoolean("hidden");
				String optionDescriptionStr= resp.optString("optionDescription");
				// Defaults to 0 when score is absent or not numeric, so score is never null after
				// parsing.
				options.score=resp.optDouble("score",0);
				options.optionDescription=QuestionnaireCommonBean.htmlDealWith(optionDescriptionStr);

				List<String> optionImageList=new ArrayList<String>();
				JSONObject optionImageObj=resp.optJSONObject("optionImage");
				// optionImages is always a non-null list, left empty when there is no optionImage
				// object or url array.
				if (optionImageObj!=null) {
					JSONArray urlArray=optionImageObj.optJSONArray("url");
					if (urlArray!=null) {
						for (int j = 0; j < urlArray.length(); j++) {
							optionImageList.add(urlArray.getString(j));
						}
					}
				}
				options.optionImages=optionImageList;

				JSONObject optionFormObj =	resp.optJSONObject("optionForm");
				// Null when the option has no optionForm, which handleOptionForm treats as needing
				// no extra input.
				options.optionForm=OptionForm.parseJSON(optionFormObj);

				List<OptionRelation> optionRelationsList= new ArrayList<OptionRelation>();
				JSONArray optionRelationsArray=resp.optJSONArray("optionRelations");
				// Relation entries that are not objects, or whose parse returns null, are left
				// out.
				if (optionRelationsArray!=null&&optionRelationsArray.length()>0) {
					for (int i = 0; i < optionRelationsArray.length(); i++) {
						JSONObject optionRelationsObj=optionRelationsArray.optJSONObject(i);
						if (optionRelationsObj!=null) {
							OptionRelation tempOptionRelation=OptionRelation.parseJSON(optionRelationsObj);
							if (tempOptionRelation!=null) {
								optionRelationsList.add(tempOptionRelation);
							}
						}
					}
				}
				options.optionRelations=optionRelationsList;
				options.optionRelationsType=resp.optString("optionRelationsType");
			} catch (Exception e) {
				ErrorUtils.printExceptionInfo(e);
			}

		}


		/**
		 * 选项分支考题
		 *
		 */
		public static class OptionForm{
			public String type;
			public boolean isRequired;
			public String placeholder;
			public List<Option> option;
			public String  currentValue;

			public static class Option{
				public String label;
				public String value;
				public String id;
			}

			/**
			 * A null form gives an empty object without logging; only type, required, placeholder
			 * and defaultValue are written, not the option list.
			 */
			public static JSONObject bean2JSON(OptionForm of) {
				JSONObject jsonObject=new JSONObject();
				if (of==null) {
					return jsonObject;
				}
				try {
					jsonObject.put("type", of.type);
					jsonObject.put("required", of.isRequired);
					jsonObject.put("placeholder", of.placeholder);
					jsonObject.put("defaultValue", of.currentValue);
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
				}
				return jsonObject;
			}

			public static OptionForm parseJSON(JSONObject jsonObject) {
				if (jsonObject==null) {
					return null;
				}
				try {
					OptionForm optionForm=new OptionForm();
					optionForm.type=jsonObject.optString("type");
					// The JSON key required maps to isRequired, which defaults to false when
					// absent.
					optionForm.isRequired=jsonObject.optBoolean("required");
					optionForm.placeholder=jsonObject.optString("placeholder");
					List<Option> options=new ArrayList<Option>();
					JSONArray optionArray=jsonObject.optJSONArray("option");
					if (optionArray!=null&&optionArray.length()>0) {
						for (int i = 0; i < optionArray.length(); i++) {
							JSONObject optionObj=optionArray.optJSONObject(i);
							if (optionObj!=null) {
								Option tempOption=new Option();
								tempOption.label=optionObj.optString("label");
								tempOption.value=optionObj.optString("value");
								tempOption.id=optionObj.optString("id");
								options.add(tempOption);
							}
						}
					}
					optionForm.option=options;
					// currentValue becomes "" when defaultValue is absent, which handleOptionForm
					// treats as unfilled, so a required form blocks submission until it gets text.
					optionForm.currentValue=jsonObject.optString("defaultValue");
					return optionForm;
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
					return null;
				}
			}
		}

		public static class OptionRelation{
			public String  relationTopicId;
			public String[] relationValues;
			public String  relationType;
			public String  relationRowId;


			/**
			 * Only relationTopicId, relationValues and relationType are written; null
			 * relationValues become an empty array.
			 */
			public static JSONObject bean2JSON(OptionRelation or) {
				JSONObject jsonObject=new JSONObject();
				try {
					jsonObject.put("relationTopicId", or.relationTopicId);
					JSONArray relationValuesArray=new JSONArray();
					if (or.relationValues!=null) {
						for (String str : or.relationValues) {
							relationValuesArray.put(str);
						}
					}
					jsonObject.put("relationValues", relationValuesArray);
					jsonObject.put("relationType", or.relationType);
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
				}
				return jsonObject;
			}

			public static OptionRelation parseJSON(JSONObject jsonObject) {
				if (jsonObject==null) {
					return null;
				}
				try {
					OptionRelation optionRelation=new OptionRelation();
					optionRelation.relationTopicId=jsonObject.optString("relationTopicId");
					JSONArray relationValuesArray=jsonObject.optJSONArray("relationValues");
					// Values are trimmed; a missing or empty array leaves relationValues null.
					if (relationValuesArray!=null&&relationValuesArray.length()>0) {
						optionRelation.relationValues=new String[relationValuesArray.length()];
						for (int j = 0; j < relationValuesArray.length(); j++) {
							optionRelation.relationValues[j]=relationValuesArray.getString(j).trim();
						}
					}
					optionRelation.relationType=jsonObject.optString("relationType");
					return optionRelation;
				} catch (Exception e) {
					ErrorUtils.printExceptionInfo(e);
					return null;
				}
			}
		}
	}

	/**
	 * Strings for OptionsLayout.direction, matching the values listed beside that field.
	 */
	public static class OptionsLayoutDirection{
		public static String horizontal="horizontal";
		public static String vertical="vertical";
	}

	/**
	 * Strings for OptionsRandom.type, matching the values listed beside that field.
	 */
	public static  class OptionsRandomType{
		public static String all="all";
		/**
		 * 部分随机
		 */
		public static String partial="partial";
		/**
		 * 不随机
		 */
		public static String none="none";

	}

	/**
	 * 分支到考题的类型
	 *
	 */
	public  static class OptionFormType{
		public static String input="input";
		public static String select="select";
	}

}
