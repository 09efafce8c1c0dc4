/*
 * Wraps the help-center server calls behind one lazily created shared instance that owns a single
 * HttpRequest. Each public method wraps its work in a Runnable, hands it to the ThreadPoolUtils
 * pool and returns at once, so results reach the listener later on a pool thread and never on the
 * caller's thread. Inside each task the HttpResponse or the raw NetUtils string is parsed with
 * org.json into a bean. A failed transport, a non-empty top-level "error_msg" and a thrown
 * exception are each turned into a failure result. Two methods only report events and send nothing
 * back, and getAicsServerAddress also writes the collector URL into the static
 * ConstantUtil.InitParams, which other code can read.
 */
package com.renrovan.aics.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.bean.BaseDataBean;
import com.renrovan.aics.bean.FAQDetailBean;
import com.renrovan.aics.bean.FAQListBean;
import com.renrovan.aics.bean.FormListBean;
import com.renrovan.aics.bean.HelpCenterBean;
import com.renrovan.aics.bean.HomeData;
import com.renrovan.aics.bean.ImportantAttentionBean;
import com.renrovan.aics.bean.RedemptionCodePageBean;
import com.renrovan.aics.bean.SelfServiceBean;
import com.renrovan.aics.bean.UnreadMessageCountBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.listener.IBaseBeanListener;
import com.renrovan.aics.listener.IHttpRspDataListener;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApi {
    /**
     * Resolves to "aics.HttpApi", because getSimpleName drops the package part.
     */
    private static final String TAG = "aics." + HttpApi.class.getSimpleName();
    /**
     * Reply keys checked by isResponseResultSuccess. ERROR_CODE is read only by
     * getQuestionnaireData; parseBaseDataBean uses its own string literals for the same keys.
     */
    private static final String ERROR_MSG = "error_msg";
    private static final String ERROR_CODE = "error_code";
    /**
     * One HttpRequest serves every task. If the pool runs more than one thread, tasks from
     * separate calls can use this object at the same time.
     */
    private HttpRequest httpRequest;
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a reference to an object that is only partly built.
     */
    private volatile static HttpApi instance;

    /**
     * Private, so getInstance is the only way to get an object, and the one HttpRequest is created
     * exactly once per process.
     */
    private HttpApi() {
        httpRequest = new HttpRequest();
    }

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, stops two threads that both saw null from each building their own HttpApi.
     */
    public static HttpApi getInstance() {
        if (instance == null) {
            synchronized (HttpApi.class) {
                if (instance == null) {
                    instance = new HttpApi();
                }
            }
        }

        return instance;
    }

    /**
     * A reply fails only when its text contains "error_msg" and the top-level field is non-empty.
     * Examples: {} and {"error_msg":""} pass, {"error_msg":"bad"} fails. A nested "error_msg"
     * alone makes optString return "" at the top level, so the reply still passes.
     */
    private boolean isResponseResultSuccess(JSONObject resp) {
        return !(resp.toString().contains(ERROR_MSG) && !TextUtils.isEmpty(resp.optString(ERROR_MSG)));
    }

    /**
     * Loads the home page layout and delivers a HomeData holding whichever of the self-service,
     * focus and help-center sections the server sent.
     */
    public void getHomeData(Context context, IBaseBeanListener listener) {
        Log.d(TAG, "getHomeData");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getHomeData(context);
                // A null response or a non-success transport status yields a failure bean with a
                // fixed message, and no JSON is parsed.
                if (httpResponse == null || !httpResponse.isSuccess()) {
                    if (listener != null) {
                        HomeData homeData = new HomeData();
                        homeData.setSuccess(false);
                        homeData.setMsg("http request failed");
                        listener.onResult(homeData);
                    }
                } else {
                    // Parsing goes on even when error_msg is set. The bean is then marked failed
                    // but can still carry any sections present in the same reply.
                    HomeData homeData = new HomeData();
                    JSONObject resp = httpResponse.asJsonObject();
                    if (!isResponseResultSuccess(resp)) {
                        homeData.setSuccess(false);
                        homeData.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        homeData.setSuccess(true);
                    }

                    // "faq_homepage" holds JSON encoded as a string, so it is parsed a second
                    // time. If the key is missing, optString returns "" and all sections stay
                    // unset. If the text is malformed, the JSONObject constructor throws, and the
                    // catch below replaces the whole result with a failure bean.
                    String faq_homepage = resp.optString("faq_homepage");
                    JSONObject homePageJson = null;
                    if (!TextUtils.isEmpty(faq_homepage)) {
                        homePageJson = new JSONObject(faq_homepage);
                    }
                    // Each of the three sections is optional; a missing key leaves its bean unset
                    // on HomeData, and each is parsed by its own bean class.
                    if (homePageJson != null) {
                        JSONObject selfServiceJson = homePageJson.optJSONObject("selfService");
                        if (selfServiceJson != null) {
                            SelfServiceBean selfServiceBean = SelfServiceBean.parseJson(selfServiceJson);
                            homeData.setSelfServiceBean(selfServiceBean);
                        }

                        JSONObject faqFocusJson = homePageJson.optJSONObject("faqFocus");
                        if (faqFocusJson != null) {
                            ImportantAttentionBean importantAttentionBean = ImportantAttentionBean.parseJson(faqFocusJson);
                            homeData.setImportantAttentionBean(importantAttentionBean);
                        }

                        JSONObject helpCenterJson = homePageJson.optJSONObject("helpCenter");
                        if (helpCenterJson != null) {
                            HelpCenterBean helpCenterBean = HelpCenterBean.parseJson(helpCenterJson);
                            homeData.setHelpCenterBean(helpCenterBean);
                        }
                    }

                    if (listener != null) {
                        listener.onResult(homeData);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    HomeData homeData = new HomeData();
                    homeData.setSuccess(false);
                    homeData.setMsg(e.getMessage());
                    listener.onResult(homeData);
                }
            }
        };
        // execute only queues the task; getHomeData returns before any request is made.
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Fetches the FAQ list for chainId and follows the same failure and double-parse steps as
     * getHomeData.
     */
    public void getFAQListData(Context context, String chainId, IBaseBeanListener listener) {
        Log.d(TAG, "getFAQListData");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getFAQListData(context, chainId);
                if (httpResponse == null || !httpResponse.isSuccess()) {
                    if (listener != null) {
                        FAQListBean faqListBean = new FAQListBean();
                        faqListBean.setSuccess(false);
                        faqListBean.setMsg("http request failed");
                        listener.onResult(faqListBean);
                    }
                } else {
                    FAQListBean faqListBean = new FAQListBean();
                    JSONObject resp = httpResponse.asJsonObject();
                    if (!isResponseResultSuccess(resp)) {
                        faqListBean.setSuccess(false);
                        faqListBean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        faqListBean.setSuccess(true);
                    }

                    // "faq_list" is again JSON inside a string. The title is set whenever that
                    // object exists, even if "items" is missing, in which case no data is set.
                    String faq_list = resp.optString("faq_list");
                    JSONObject faqListJson = null;
                    if (!TextUtils.isEmpty(faq_list)) {
                        faqListJson = new JSONObject(faq_list);
                    }
                    if (faqListJson != null) {
                        String title = faqListJson.optString("title");
                        faqListBean.setTitle(title);
                        JSONArray itemArray = faqListJson.optJSONArray("items");
                        if (itemArray != null) {
                            // Row parsing is done by FAQListBean.parseJson on the raw "items"
                            // array.
                            faqListBean.setData(FAQListBean.parseJson(itemArray));
                        }
                    }

                    if (listener != null) {
                        listener.onResult(faqListBean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    FAQListBean faqListBean = new FAQListBean();
                    faqListBean.setSuccess(false);
                    faqListBean.setMsg(e.getMessage());
                    listener.onResult(faqListBean);
                }
            }
        };

        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Fetches one FAQ entry for chainId and returns its title and content text.
     */
    public void getFAQDetailData(Context context, String chainId, IBaseBeanListener listener) {
        Log.d(TAG, "getFAQDetailData");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getFAQDetailData(context, chainId);
                if (httpResponse == null || !httpResponse.isSuccess()) {
                    if (listener != null) {
                        FAQDetailBean faqDetailBean = new FAQDetailBean();
                        faqDetailBean.setSuccess(false);
                        faqDetailBean.setMsg("http request failed");
                        listener.onResult(faqDetailBean);
                    }
                } else {
                    FAQDetailBean faqDetailBean = new FAQDetailBean();
                    JSONObject resp = httpResponse.asJsonObject();
                    if (!isResponseResultSuccess(resp)) {
                        faqDetailBean.setSuccess(false);
                        faqDetailBean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        faqDetailBean.setSuccess(true);
                    }

                    // Both fields come from the string-encoded "faq_detail" object. optString
                    // gives "" for a missing key, so a reply without one of them yields an empty
                    // string, not null.
                    String faq_detail = resp.optString("faq_detail");
                    JSONObject faqDetailJson = null;
                    if (!TextUtils.isEmpty(faq_detail)) {
                        faqDetailJson = new JSONObject(faq_detail);
                    }
                    if (faqDetailJson != null) {
                        faqDetailBean.setContent(faqDetailJson.optString("content"));
                        faqDetailBean.setTitle(faqDetailJson.optString("title"));
                    }

                    if (listener != null) {
                        listener.onResult(faqDetailBean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    FAQDetailBean faqDetailBean = new FAQDetailBean();
                    faqDetailBean.setSuccess(false);
                    faqDetailBean.setMsg(e.getMessage());
                    listener.onResult(faqDetailBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Fetches a form definition for chainId; the bean is named formDetailBean but is a
     * FormListBean.
     */
    public void getFormData(Context context, String chainId, IBaseBeanListener listener) {
        Log.d(TAG, "getFormData");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getFormData(context, chainId);
                if (httpResponse == null || !httpResponse.isSuccess()) {
                    if (listener != null) {
                        FormListBean formDetailBean = new FormListBean();
                        formDetailBean.setSuccess(false);
                        formDetailBean.setMsg("http request failed");
                        listener.onResult(formDetailBean);
                    }
                } else {
                    FormListBean formDetailBean = new FormListBean();
                    JSONObject resp = httpResponse.asJsonObject();
                    if (!isResponseResultSuccess(resp)) {
                        formDetailBean.setSuccess(false);
                        formDetailBean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        formDetailBean.setSuccess(true);
                    }

                    // "form" is string-encoded JSON. Items are parsed only when the array is
                    // present, while title, submitText and formShowId are always copied, as ""
                    // when absent.
                    String form = resp.optString("form");
                    JSONObject formJson = null;
                    if (!TextUtils.isEmpty(form)) {
                        formJson = new JSONObject(form);
                    }
                    if (formJson != null) {
                        JSONArray items = formJson.optJSONArray("items");
                        if (items != null) {
                            formDetailBean.setItems(FormListBean.parseJSON(items));
                        }

                        formDetailBean.setTitle(formJson.optString("title"));
                        formDetailBean.setSubmitText(formJson.optString("submitText"));
                        formDetailBean.setFormShowId(formJson.optString("formShowId"));
                    }

                    if (listener != null) {
                        listener.onResult(formDetailBean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    FormListBean formDetailBean = new FormListBean();
                    formDetailBean.setSuccess(false);
                    formDetailBean.setMsg(e.getMessage());
                    listener.onResult(formDetailBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Fetches the unread message count; the full reply is logged at debug level before it is
     * checked.
     */
    public void getUnreadMessageCount(Context context, IBaseBeanListener listener) {
        Log.d(TAG, "getUnreadMessageCount");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getUnreadMessageCount(context);
                if (httpResponse == null || !httpResponse.isSuccess()) {
                    if (listener != null) {
                        UnreadMessageCountBean bean = new UnreadMessageCountBean();
                        bean.setSuccess(false);
                        bean.setMsg("http request failed");
                        listener.onResult(bean);
                    }
                } else {
                    UnreadMessageCountBean bean = new UnreadMessageCountBean();
                    JSONObject resp = httpResponse.asJsonObject();
                    Log.d(TAG, "getUnreadMessageCount->" + resp.toString());
                    if (!isResponseResultSuccess(resp)) {
                        bean.setSuccess(false);
                        bean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        bean.setSuccess(true);
                    }
                    // The count is copied even when error_msg marks the reply as failed. It
                    // defaults to 0 when the key is missing or not a number, so a failed reply
                    // reads as zero unread.
                    bean.setUnreadMessageCount(resp.optInt("unread_message_count", 0));

                    if (listener != null) {
                        listener.onResult(bean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    UnreadMessageCountBean bean = new UnreadMessageCountBean();
                    bean.setSuccess(false);
                    bean.setMsg(e.getMessage());
                    listener.onResult(bean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Reports a tap event on an FAQ entry. There is no listener: the reply is only logged, and
     * failures reach only ErrorUtils.
     */
    public void faqDetailTap(Context context, String chainId, String event) {
        Log.d(TAG, "faqDetailTap...event: " + event + ", faqId: " + chainId);
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.faqDetailTap(context, chainId, event);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    Log.d(TAG, "FaqDetailTap resp: " + resp.toString());
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Fetches the device's public IP as plain text from a fixed endpoint through NetUtils, not
     * through HttpRequest.
     */
    public void getIP(IBaseBeanListener listener) {
        Log.d(TAG, "getIP");
        Runnable action = () -> {
            String url = "https://api.ip.sb/ip";
            // This task has no try/catch, so if NetUtils.get throws, the task ends and the
            // listener is never called.
            String ip = NetUtils.get(url);

            BaseBean baseBean = new BaseBean();
            // Success is always true. An empty or null reply is passed on as an empty message, so
            // callers must test the message rather than the flag.
            baseBean.setSuccess(true);
            baseBean.setMsg(TextUtils.isEmpty(ip) ? "" : ip);
            if (listener != null) {
                listener.onResult(baseBean);
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Asks the locate service at serverAddress for the aics and collector endpoints. The aics URL
     * goes back as the bean message, and the collector URL is stored in shared static state.
     */
    public void getAicsServerAddress(String serverAddress, String appId, IBaseBeanListener listener) {
        Log.d(TAG, "getAicsServerAddress");
        Runnable action = () -> {
            try {
                // serverAddress and appId are joined into the query as given, with no encoding.
                // The services list and user value are fixed, so the reply always covers both aics
                // and collector.
                String url = serverAddress + "/batchlocate?client_id=" + appId;
                url += "&services=aics,collector";
                url += "&user=game:mytype";
                String ret = NetUtils.get(url);
                // A null or empty body goes to the else branch with a fixed message. A non-JSON
                // body makes the JSONObject constructor throw, and the catch handles it.
                if (ret != null && !ret.isEmpty()) {
                    final JSONObject resp = new JSONObject(ret);
                    BaseBean baseBean = new BaseBean();
                    if (!isResponseResultSuccess(resp)) {
                        baseBean.setSuccess(false);
                        baseBean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        baseBean.setSuccess(true);
                        // Stays "" when "servers" or "servers.aics" is missing. The bean is then
                        // successful but carries an empty URL.
                        String aicsUrl = "";
                        final JSONObject servers = resp.optJSONObject("servers");
                        if (null != servers) {
                            JSONObject aics = servers.optJSONObject("aics");
                            if (null != aics) {
                                aicsUrl += aics.optString("schema", "");
                                aicsUrl += "://";
                                aicsUrl += aics.optString("host", "");
                                aicsUrl += ":";
                                aicsUrl += aics.optString("https_port", "");
                                aicsUrl += aics.optString("path", "");
                            }

                            JSONObject collector = servers.optJSONObject("collector");
                            if (null != collector) {
                                String collectorUrl = "";
                                collectorUrl += collector.optString("schema", "");
                                collectorUrl += "://";
                                collectorUrl += collector.optString("host", "");
                                collectorUrl += ":";
                                collectorUrl += collector.optString("https_port", "");
                                collectorUrl += collector.optString("path", "");
                                // A side effect visible to the rest of the SDK, written from the
                                // pool thread. It is written only when "collector" is present;
                                // otherwise the earlier value is kept.
                                ConstantUtil.InitParams.collectorUrl = collectorUrl;
                            }
                        }
                        baseBean.setMsg(aicsUrl);
                    }
                    if (listener != null) {
                        listener.onResult(baseBean);
                    }
                } else {
                    if (listener != null) {
                        BaseBean baseBean = new BaseBean();
                        baseBean.setSuccess(false);
                        baseBean.setMsg("get aics serverAddress callback result is empty");
                        listener.onResult(baseBean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setSuccess(false);
                    baseBean.setMsg(e.getMessage());
                    listener.onResult(baseBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * POSTs content to a caller-given URL through NetUtils and reports whether the JSON reply had
     * an error. On success no message is set.
     */
    public void uploadLogToServer(String url, String content, IBaseBeanListener listener) {
        Log.d(TAG, "uploadLogToServer");
        Runnable action = () -> {
            try {
                String ret = NetUtils.post(url, content);
                if (ret != null && !ret.isEmpty()) {
                    JSONObject resp = new JSONObject(ret);
                    BaseBean baseBean = new BaseBean();
                    if (!isResponseResultSuccess(resp)) {
                        baseBean.setSuccess(false);
                        baseBean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        baseBean.setSuccess(true);
                    }
                    if (listener != null) {
                        listener.onResult(baseBean);
                    }
                } else {
                    if (listener != null) {
                        BaseBean baseBean = new BaseBean();
                        baseBean.setSuccess(false);
                        // Covers both a null and an empty body. A non-JSON body throws and ends in
                        // the catch with the exception message.
                        baseBean.setMsg("uploadLogToServer failed.result is null or empty");
                        listener.onResult(baseBean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setSuccess(false);
                    baseBean.setMsg(e.getMessage());
                    listener.onResult(baseBean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Sends network diagnostic text and only logs the reply. The whole content is also logged at
     * debug level before sending.
     */
    public void netDiagnoseUpload(Context context, String content) {
        Log.d(TAG, "netDiagnoseUpload...content: " + content);
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.netDiagnoseUpload(context, content);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    Log.d(TAG, "netDiagnoseUpload resp: " + resp.toString());
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * 获取兑换码页面配置信息
     *
     * @param context   context
     * @param chain_id  chain_id
     * @param listener  listener
     */
    public void getRedemptionCodePageData(Context context, String chain_id, IHttpRspDataListener<RedemptionCodePageBean> listener) {

        Log.d(TAG, "getRedemptionCodePageData");
        Runnable action = () -> {
            // Stays null unless every step up to creating the bean succeeds. So a transport
            // failure, an error_msg reply, an empty "redemption_config" and a parse exception all
            // reach the listener as null, not as a failure bean.
            RedemptionCodePageBean bean = null;
            try {
                HttpResponse httpResponse = httpRequest.getRedemptionCodePageData(context, chain_id);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    if (isResponseResultSuccess(resp)) {
                        String content = resp.optString("redemption_config");
                        if (!TextUtils.isEmpty(content)) {
                            // "redemption_config" is string-encoded JSON. It is parsed before the
                            // bean is created, so a malformed value leaves bean null.
                            JSONObject contentJson = new JSONObject(content);
                            bean = new RedemptionCodePageBean();
                            // The status fields come from the top-level reply, not from
                            // redemption_config.
                            parseBaseDataBean(bean, resp);
                            // Each config block is optional; a missing block leaves its field on
                            // the bean null.
                            JSONObject titleConfigJson = contentJson.optJSONObject("titleConfig");
                            if (titleConfigJson != null) {
                                RedemptionCodePageBean.TitleConfig titleConfig = new RedemptionCodePageBean.TitleConfig();
                                titleConfig.backgroundImg = titleConfigJson.optString("backgroundImg");
                                // The JSON keys "cancelButtonImg" and "cancelButtonPosition" map
                                // to the shorter field names cancelImg and cancelPosition.
                                titleConfig.cancelImg = titleConfigJson.optString("cancelButtonImg");
                                titleConfig.cancelPosition = titleConfigJson.optString("cancelButtonPosition");
                                // TitleConfig is passed where a TextConfigBean is expected, so it
                                // also gets color, text, fontWeight and fontSize from the same
                                // titleConfig object.
                                parseTextConfigBean(titleConfig, titleConfigJson);

                                bean.titleConfig = titleConfig;
                            }

                            JSONObject contentConfigJson = contentJson.optJSONObject("contentConfig");
                            if (contentConfigJson != null) {

                                RedemptionCodePageBean.ContentConfig contentConfig = new RedemptionCodePageBean.ContentConfig();
                                contentConfig.backgroundImg = contentConfigJson.optString("backgroundImg");

                                // contentTitle, contentInput, redeemButton and contentInstructions
                                // are each checked on their own, so any subset can be present.
                                JSONObject contentTitleJson = contentConfigJson.optJSONObject("contentTitle");
                                if (contentTitleJson != null) {
                                    RedemptionCodePageBean.TextConfigBean contentTitle = new RedemptionCodePageBean.TextConfigBean();
                                    parseTextConfigBean(contentTitle, contentTitleJson);

                                    contentConfig.contentTitle = contentTitle;
                                }

                                JSONObject contentInputJson = contentConfigJson.optJSONObject("contentInput");
                                if (contentInputJson != null) {
                                    // The input box takes its four input-only fields and the
                                    // shared text fields from the same JSON object.
                                    RedemptionCodePageBean.InputBean inputBean = new RedemptionCodePageBean.InputBean();
                                    inputBean.bgColor = contentInputJson.optString("bgColor");
                                    inputBean.bgRadius = contentInputJson.optString("bgRadius");
                                    inputBean.placeHolderColor = contentInputJson.optString("placeHolderColor");
                                    inputBean.placeHolderText = contentInputJson.optString("placeHolderText");

                                    parseTextConfigBean(inputBean, contentInputJson);

                                    contentConfig.inputBean = inputBean;
                                }

                                JSONObject redeemButtonJson = contentConfigJson.optJSONObject("redeemButton");
                                if (redeemButtonJson != null) {
                                    // The button keeps its own background image besides the shared
                                    // text style fields.
                                    RedemptionCodePageBean.RedeemButtonBean redeemButtonBean = new RedemptionCodePageBean.RedeemButtonBean();
                                    redeemButtonBean.backgroundImg = redeemButtonJson.optString("backgroundImg");
                                    parseTextConfigBean(redeemButtonBean, redeemButtonJson);

                                    contentConfig.redeemButton = redeemButtonBean;
                                }

                                JSONObject contentInstructionsJson = contentConfigJson.optJSONObject("contentInstructions");
                                if (contentInstructionsJson != null) {
                                    // Instructions use the plain text config, so only color, text,
                                    // fontWeight and fontSize are read.
                                    RedemptionCodePageBean.TextConfigBean contentInstructions = new RedemptionCodePageBean.TextConfigBean();
                                    parseTextConfigBean(contentInstructions, contentInstructionsJson);

                                    contentConfig.instructions = contentInstructions;
                                }

                                bean.contentConfig = contentConfig;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            } finally {
                if (listener != null) {
                    listener.onResult(bean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);

    }

    /**
     * 兑换码提交
     *
     * @param context    context
     * @param code       code
     * @param serverId   serverId
     * @param playerId   playerId
     * @param configId   configId
     * @param listener   listener
     */
    public void commitRedemptionCode(Context context, String code, String serverId, String playerId, String configId, IHttpRspDataListener<BaseDataBean> listener) {
        // Submits a redemption code. Unlike most methods here, the reply is not checked with
        // isResponseResultSuccess: the server's own status fields are copied as they are, and
        // callers must read bean.success.
        Runnable action = () -> {
            // Null means the transport failed or an exception was thrown; any parsed reply, even
            // one that reports an error, yields a non-null bean.
            BaseDataBean bean = null;
            try {
                HttpResponse httpResponse = httpRequest.commitRedemptionCode(context, code, serverId, playerId, configId);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    bean = new BaseDataBean();
                    parseBaseDataBean(bean, resp);
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            } finally {
                if (listener != null) {
                    listener.onResult(bean);
                }
            }

        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Fetches a questionnaire. The reply's "info" object maps numeric string keys to question
     * groups, and the groups are flattened into one ordered array for QuestionnaireBean.parseJSON.
     */
    public void getQuestionnaireData(Context context, String questionnaire_id, String distribute_id, IBaseBeanListener listener) {
        Log.d(TAG, "getQuestionnaireData");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.getQuestionnaireData(context, questionnaire_id, distribute_id);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    Log.d(TAG, "getQuestionnaireData ret: " + resp.toString());
                    // The error path returns a plain BaseBean with the server error code, from
                    // optInt and so 0 if absent. Every other path returns a QuestionnaireBean, so
                    // listeners must check the type before casting.
                    if (!isResponseResultSuccess(resp)) {
                        BaseBean baseBean = new BaseBean();
                        baseBean.setSuccess(false);
                        baseBean.setMsg(resp.optString(ERROR_MSG));
                        baseBean.setErrorCode(resp.optInt(ERROR_CODE));
                        if (listener != null) {
                            listener.onResult(baseBean);
                        }
                    } else {
                        JSONObject info = resp.optJSONObject("info");
                        if (info != null) {
                            // Keys are sorted as integers, not strings, so "2" comes before "10",
                            // whereas string order would put "10" first. A key that is not a
                            // number makes Integer.parseInt throw, and the catch turns that into a
                            // failure result.
                            List<Integer> integers = new ArrayList<>();
                            Iterator<String> iterator = info.keys();
                            while (iterator.hasNext()) {
                                integers.add(Integer.parseInt(iterator.next()));
                            }
                            Collections.sort(integers);
                            JSONArray jsonArray = new JSONArray();
                            for (Integer key : integers) {
                                // The group is read through optString and parsed again. This works
                                // whether the server sent the group as a JSON array or as a string
                                // holding one, because optString returns the array's JSON text.
                                JSONArray jsonArrayTemp = new JSONArray(info.optString(String.valueOf(key)));
                                int paginatorIndex = -1;
                                // Only the first paginator item in a group is found; the loop
                                // stops there, and any later paginator stays where it is.
                                for (int m = 0; m < jsonArrayTemp.length(); m++) {
                                    JSONObject object = jsonArrayTemp.getJSONObject(m);
                                    if (object.optString("type").equals(QuestionnaireCommonBean.QuestionType.paginator)) {
                                        paginatorIndex = m;
                                        break;
                                    }
                                }
                                // Moves that paginator to the end of its group. Example: [q1,
                                // pager, q2] becomes [q1, q2, pager], so the page break follows
                                // all of the group's questions.
                                if (paginatorIndex != -1) {
                                    JSONObject jsonObjectTemp = jsonArrayTemp.getJSONObject(paginatorIndex);
                                    jsonArrayTemp.remove(paginatorIndex);
                                    jsonArrayTemp.put(jsonObjectTemp);
                                }

                                // Groups are appended in ascending key order, giving one flat
                                // array over all pages.
                                for (int i = 0; i < jsonArrayTemp.length(); i++) {
                                    jsonArray.put(jsonArrayTemp.optJSONObject(i));
                                }
                            }
                            // With no listener, parsing is skipped entirely, since there is nobody
                            // to receive the result.
                            if (listener != null) {
                                // can_commit defaults to true when absent, while the three display
                                // flags default to false through optBoolean.
                                QuestionnaireBean questionnaireBean = QuestionnaireBean.parseJSON(jsonArray, resp.optString("title"), resp.optString("describe"),
                                        resp.optString("version"), resp.optString("language_code"), resp.optBoolean("can_commit", true),
                                        resp.optString("reason"), resp.optBoolean("display_question_title"),
                                        resp.optBoolean("display_question_number"),
                                        resp.optBoolean("display_question_tag"));
                                if (questionnaireBean != null) {
                                    questionnaireBean.setSuccess(true);
                                    questionnaireBean.setMsg("get questionnaire config success");
                                    listener.onResult(questionnaireBean);
                                } else {
                                    QuestionnaireBean bean = new QuestionnaireBean();
                                    bean.setSuccess(false);
                                    bean.setMsg("null QuestionnaireBean");
                                    listener.onResult(bean);
                                }
                            }
                        } else {
                            // A successful reply without an "info" object is reported as a failure
                            // with the message "info empty".
                            if (listener != null) {
                                QuestionnaireBean questionnaireBean = new QuestionnaireBean();
                                questionnaireBean.setSuccess(false);
                                questionnaireBean.setMsg("info empty");
                                listener.onResult(questionnaireBean);
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        QuestionnaireBean bean = new QuestionnaireBean();
                        bean.setSuccess(false);
                        bean.setMsg("http request failed");
                        listener.onResult(bean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    QuestionnaireBean questionnaireBean = new QuestionnaireBean();
                    questionnaireBean.setSuccess(false);
                    questionnaireBean.setMsg(e.getMessage());
                    listener.onResult(questionnaireBean);
                }
            }
        };

        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Submits questionnaire answers; answer is passed through unchanged, and all request building
     * happens in HttpRequest.
     */
    public void submitQuestionnaireData(Context context, String distribute_id, String questionnaire_id, String version, String language_code, String server_id, String player_id,
                                        String region_id, String answer, IBaseBeanListener listener) {
        Log.d(TAG, "submitQuestionnaireData");
        Runnable action = () -> {
            try {
                HttpResponse httpResponse = httpRequest.submitQuestionnaireData(context, distribute_id, questionnaire_id, version, language_code, server_id, player_id, region_id, answer);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    // A reply that was received yields a BaseBean. The transport and exception
                    // paths below yield a QuestionnaireBean, so the type depends on the path.
                    BaseBean baseBean = new BaseBean();
                    if (!isResponseResultSuccess(resp)) {
                        baseBean.setSuccess(false);
                        baseBean.setMsg(resp.optString(ERROR_MSG));
                    } else {
                        baseBean.setSuccess(true);
                        // A fixed "success" message, so callers can show or log something on
                        // success.
                        baseBean.setMsg("success");
                    }
                    if (listener != null) {
                        listener.onResult(baseBean);
                    }
                } else {
                    if (listener != null) {
                        QuestionnaireBean questionnaireBean = new QuestionnaireBean();
                        questionnaireBean.setSuccess(false);
                        questionnaireBean.setMsg("http request failed");
                        listener.onResult(questionnaireBean);
                    }
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
                if (listener != null) {
                    QuestionnaireBean questionnaireBean = new QuestionnaireBean();
                    questionnaireBean.setSuccess(false);
                    questionnaireBean.setMsg(e.getMessage());
                    listener.onResult(questionnaireBean);
                }
            }
        };

        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * 反馈上传接口
     *
     * @param context             context
     * @param playerName          reporting player's name
     * @param reportedCharacterId reported player's character id
     * @param reportedPlayerName  reported player's name
     * @param text                reported text
     * @param reason              report reason
     * @param channel             channel
     * @param serverId            游戏服务器
     * @param language            language
     * @param remark              remark
     * @param reportedTalkAt      time of the reported chat line
     * @param listener            listener
     */
    public void report(Context context, String playerName, String reportedCharacterId, String reportedPlayerName, String text, String reason,
                       String channel, String serverId, String language, String remark, long reportedTalkAt, IHttpRspDataListener<BaseDataBean> listener) {
        // Sends a player report with the given details. Like commitRedemptionCode, it delivers
        // null on transport failure or exception, and otherwise the server's status fields as
        // received.
        Runnable action = () -> {
            BaseDataBean bean = null;
            try {
                HttpResponse httpResponse = httpRequest.report(context, playerName, reportedCharacterId, reportedPlayerName, text, reason, channel, serverId, language, remark,
                        reportedTalkAt);
                if (httpResponse != null && httpResponse.isSuccess()) {
                    JSONObject resp = httpResponse.asJsonObject();
                    bean = new BaseDataBean();
                    // A reply with an error still yields a non-null bean; errorMsg and errorCode
                    // carry the server's reason.
                    parseBaseDataBean(bean, resp);
                }
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            } finally {
                if (listener != null) {
                    listener.onResult(bean);
                }
            }
        };
        ThreadPoolUtils.getInstance().execute(action);
    }

    /**
     * Copies the five top-level status fields. optBoolean gives false and optString gives "" for
     * missing keys, so a reply without "success" reads as failed. error_code is kept as a string
     * here but read as an int in getQuestionnaireData.
     */
    private void parseBaseDataBean(BaseDataBean bean, JSONObject resp) {
        bean.success = resp.optBoolean("success");
        bean.code = resp.optString("code");
        bean.errorMsg = resp.optString("error_msg");
        bean.errorCode = resp.optString("error_code");
        bean.message = resp.optString("message");
    }

    /**
     * Fills the four text style fields shared by the redemption page's text elements. Values stay
     * as strings, "" when absent, and the UI side does any conversion to colors or sizes.
     */
    private void parseTextConfigBean(RedemptionCodePageBean.TextConfigBean bean, JSONObject contentJson) {
        bean.color = contentJson.optString("color");
        bean.text = contentJson.optString("text");
        bean.fontWeight = contentJson.optString("fontWeight");
        bean.fontSize = contentJson.optString("fontSize");
    }
}
