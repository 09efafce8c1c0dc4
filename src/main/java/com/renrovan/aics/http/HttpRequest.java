/*
 * Sends the FAQ, form, unread-count, diagnosis, redemption-code, questionnaire and report calls.
 * Each public method fills a raw HashMap from its arguments and from ConstantUtil values, turns it
 * into HttpPostParam[] through HttpParamUtils, and passes it to httpGet or httpPost with a path
 * relative to ConstantUtil.InitParams.aicsUrl. Both senders refresh the Authorization entry in
 * mHeaderData, rebuild mHttpHeaders from it through initHttpHeader, attach those headers, and run
 * the call with TIMEOUT as both the connect and the read timeout. A non-200 response, or any
 * exception along the way, is rethrown wrapped in a new Exception, so a returned HttpResponse has
 * always reported success.
 */
package com.renrovan.aics.http;

import android.content.Context;
import android.text.TextUtils;

import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ErrorUtils;
import com.renrovan.aics.utils.SystemInfoUtil;
import com.renrovan.aics.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({ "deprecation", "rawtypes", "unused" })
public class HttpRequest {

	private static final int TIMEOUT = 30000;
	// Created by the first httpGet or httpPost call and kept for the instance's lifetime. Every
	// request overwrites its Authorization entry with a fresh Utils.headerValue().
	private HashMap<String, String> mHeaderData = null;
	// Rebuilt from mHeaderData before each request. If it is null or empty, no headers are set on
	// the request.
	private HashMap<String, List<String>> mHttpHeaders = null;
	// Sends params as body parameters of a POST to aicsUrl + httpPath. httpPath may already carry
	// a query string, as the faqDetailTap and report paths do. An empty path or a null params
	// array throws before anything is sent, but only after Authorization has been updated.
	private HttpResponse httpPost(String httpPath, HttpPostParam[] params)
			throws Exception {

		if (mHeaderData == null) {
			mHeaderData = new HashMap<String, String>();
		}

		mHeaderData.put("Authorization",
				Utils.headerValue());

		if (TextUtils.isEmpty(httpPath) || params == null) {
			throw new Exception("h p p is null error");
		}

		// retry stays true unless a 200 response arrives. If a step throws, that exception is the
		// wrapped cause. If the code simply was not 200, the default request-failed exception is
		// wrapped instead.
		boolean retry = true;
		Exception transientCause = new Exception("网络异常：请求失败");
		HttpResponse resp = null;
		try {
			String httpURL = ConstantUtil.InitParams.aicsUrl + httpPath;
			Request request = null;
			HttpParam.Builder builder = new HttpParam.Builder();

			for (HttpPostParam param : params) {
				builder.addParameter(param.getName(), param.getValue());
			}
			Request.Builder requestBuilder = new Request.Builder();
			request = requestBuilder.url(httpURL)
					.parameter(builder.build())
					.post().build();
			// Headers must be rebuilt after mHeaderData is updated, so this runs after the
			// Authorization put.
			initHttpHeader();
			if (mHttpHeaders != null && !mHttpHeaders.isEmpty()) {
				request.setHeader(new HttpHeaders.Builder().header(mHttpHeaders).build());
			}
			HttpHandler httpHandler = new HttpHandler.Builder()
					.connectTimeout(TIMEOUT).readTimeout(TIMEOUT).build();

			Call call = httpHandler.newCall(request);
			resp = call.request();
			retry = !resp.isSuccess();

		} catch (Exception transientCause2) {
			transientCause = transientCause2;
		}
		if (retry) {
			throw new Exception(transientCause);
		}
		return resp;
	}

	// Appends each parameter to the URL as name=value, using "?" before the first one unless the
	// path already holds a query, and "&" otherwise. For example, "/faq/list" with faq_list_id=7
	// then lang=en becomes aicsUrl + "/faq/list?faq_list_id=7&lang=en".
	private HttpResponse httpGet(String httpPath, HttpPostParam[] params)
			throws Exception {

		if (mHeaderData == null) {
			mHeaderData = new HashMap<String, String>();
		}

		mHeaderData.put("Authorization",
				Utils.headerValue());

		// Unlike httpPost, a null params array is not rejected here. It makes the loop below
		// throw, and that exception is caught and rethrown wrapped, like a failed request.
		if (TextUtils.isEmpty(httpPath)) {
			throw new Exception("h p is null error");
		}

		boolean retry = true;
		Exception transientCause = new Exception("网络异常：请求失败");
		HttpResponse resp = null;
		try {
			String httpURL = ConstantUtil.InitParams.aicsUrl + httpPath;

			for (HttpPostParam param : params) {
				if (httpURL.contains("?")) {
					httpURL += "&" + param.getName() + "=" + param.getValue();
				} else {
					httpURL += "?" + param.getName() + "=" + param.getValue();
				}
			}
			Request request = null;
			// The body parameter object is left empty, since every parameter is already in the
			// URL.
			HttpParam.Builder builder = new HttpParam.Builder();

			Request.Builder requestBuilder = new Request.Builder();
			request = requestBuilder.url(httpURL)
					.parameter(builder.build())
					.get().build();

			initHttpHeader();
			if (mHttpHeaders != null && !mHttpHeaders.isEmpty()) {
				request.setHeader(new HttpHeaders.Builder().header(mHttpHeaders).build());
			}
			HttpHandler httpHandler = new HttpHandler.Builder()
					.connectTimeout(TIMEOUT).readTimeout(TIMEOUT).build();

			Call call = httpHandler.newCall(request);
			resp = call.request();
			retry = !resp.isSuccess();

		} catch (Exception transientCause2) {
			transientCause = transientCause2;
		}
		if (retry) {
			throw new Exception(transientCause);
		}
		return resp;
	}

	// Copies mHeaderData into mHttpHeaders. Entries with an empty key or value are skipped, and
	// any exception clears mHttpHeaders so no header is set.
	private void initHttpHeader() {
		try {
			// With no header data, mHttpHeaders keeps whatever an earlier call left in it.
			if (mHeaderData == null) {
				return;
			}

			for (Map.Entry<String, String> entry : mHeaderData.entrySet()) {

				String key = entry.getKey();
				String value = entry.getValue();
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}

				// appendHttpHeader starts a fresh map on each call, so mHttpHeaders ends up
				// holding only the last non-empty entry this loop reaches. With Authorization as
				// the only entry put by this class, that is the Authorization header.
				appendHttpHeader(key, value);
			}

		} catch (Exception e) {
			mHttpHeaders = null;
			ErrorUtils.printExceptionInfo(e);
		}
	}

	// Replaces mHttpHeaders with a new map holding key mapped to a one-element list containing
	// value. Because the method is public, a header set from outside is replaced again when the
	// next request rebuilds headers from a non-empty Authorization value.
	public void appendHttpHeader(String key, String value) {
		try {
			mHttpHeaders = new HashMap<>();

			List<String> headerList = new ArrayList<>();

			headerList.add(value);

			mHttpHeaders.put(key, headerList);

		} catch (Exception e) {
			mHttpHeaders = null;
			ErrorUtils.printExceptionInfo(e);
		}
	}

	// Passes an empty map, so the query holds only what HttpParamUtils.getPostParams produces for
	// the context.
	public HttpResponse getHomeData(Context context) throws Exception {
		HashMap map = new HashMap();
		return httpGet("/faq/homepage",
				HttpParamUtils.getPostParams(context, map));
	}

	public HttpResponse getFAQListData(Context context, String faqListId)
			throws Exception {
		HashMap map = new HashMap();
		map.put("faq_list_id", faqListId);
		return httpGet("/faq/list",
				HttpParamUtils.getPostParams(context, map));
	}

	public HttpResponse getFAQDetailData(Context context, String faqDetailId)
			throws Exception {
		HashMap map = new HashMap();
		map.put("faq_detail_id", faqDetailId);
		return httpGet("/faq/detail",
				HttpParamUtils.getPostParams(context, map));
	}

	public HttpResponse getFormData(Context context, String formId)
			throws Exception {
		HashMap map = new HashMap();
		map.put("form_id", formId);
		return httpGet("/form",
				HttpParamUtils.getPostParams(context, map));
	}

	// Without an account token, the device udid identifies the customer with type "device". Once a
	// token is set, customer_id is sent empty with type "character". For example, accountToken ""
	// and udid "u1" give customer_id=u1 and customer_type=device.
	public HttpResponse getUnreadMessageCount(Context context)
			throws Exception {
		boolean isNull = TextUtils
				.isEmpty(ConstantUtil.InitParams.accountToken);
		String customerId = isNull ? ConstantUtil.InitParams.udid : "";
		String customerType = isNull ? "device" : "character";
		HashMap map = new HashMap();
		map.put("customer_id", customerId);
		map.put("customer_type", customerType);
		return httpGet("/unread/message/count",
				HttpParamUtils.getPostParams(context, map));
	}

	public HttpResponse faqDetailTap(Context context, String faqId, String event) throws Exception {
		// game_id and the game language travel both in this query string and in the POST body map,
		// while client_id appears only in the query.
		String httpPath = "/faq/tap" + "?"
				+ "game_id="
				+ ConstantUtil.InitParams.gameId
				+ "&language_code="
				+ ConstantUtil.InitParams.gameLanguage
				+ "&client_id="
				+ ConstantUtil.clientId;
		HashMap map = new HashMap();
		map.put("game_id", ConstantUtil.InitParams.gameId);
		map.put("device_id", ConstantUtil.InitParams.udid);
		map.put("faq_id", faqId);
		map.put("ingamelanguage", ConstantUtil.InitParams.gameLanguage);
		map.put("event", event);
		return httpPost(httpPath, HttpParamUtils.getPostParams(context, map));
	}

	public HttpResponse netDiagnoseUpload(Context context, String netDiagnoseContent) throws Exception {
		// Uses the same query-plus-body layout as faqDetailTap.
		String httpPath = "/net/diagnosis" + "?"
				+ "game_id="
				+ ConstantUtil.InitParams.gameId
				+ "&language_code="
				+ ConstantUtil.InitParams.gameLanguage
				+ "&client_id="
				+ ConstantUtil.clientId;
		HashMap map = new HashMap();
		map.put("game_id", ConstantUtil.InitParams.gameId);
		map.put("device_id", ConstantUtil.InitParams.udid);
		map.put("net_diagnosis_content", netDiagnoseContent);
		return httpPost(httpPath, HttpParamUtils.getPostParams(context, map));
	}

	// Sends originalGameLanguage rather than gameLanguage, and uses getPostParamsWithoutLanguage
	// instead of getPostParams.
	public HttpResponse getRedemptionCodePageData(Context context, String configId)
			throws Exception{
		HashMap map = new HashMap();
		map.put("game_id", ConstantUtil.InitParams.gameId);
		map.put("config_id", configId);
		map.put("language_code", ConstantUtil.InitParams.originalGameLanguage);
		return httpGet("/redemption/code/config",
				HttpParamUtils.getPostParamsWithoutLanguage(context, map));
	}

	public HttpResponse commitRedemptionCode(Context context, String redemptionCode,
			String serverId, String playerId, String configId) throws Exception{
		// Device and app details are read at call time from SystemInfoUtil and from the package
		// name, so each submission reports the current device state.
		String httpPath = "/redemption/code" + "?client_id=" + ConstantUtil.clientId;
		HashMap map = new HashMap();
		map.put("server_id", serverId);
		map.put("redemption_code", redemptionCode);
		map.put("config_id", configId);
		map.put("player_id", playerId);
		map.put("in_game_language", ConstantUtil.InitParams.gameLanguage);
		map.put("udid", ConstantUtil.InitParams.udid);
		map.put("platform", "android");
		map.put("device_model", SystemInfoUtil.getSystemModel());
		map.put("device_lang", SystemInfoUtil.getSystemLanguage());
		map.put("os_version", SystemInfoUtil.getSystemVersion());
		map.put("bundle_id", Utils.getPackageName(context));
		map.put("device_type", SystemInfoUtil.getDeviceBrand());
		map.put("store_version", SystemInfoUtil.getGooglePlayStoreVersion(context));
		return httpPost(httpPath, HttpParamUtils.getPostParams(context, map));
	}
	
	public HttpResponse getQuestionnaireData(Context context, String questionnaireId,
			String distributeId) throws Exception{
		// client_id is already in the path, so httpGet joins every other parameter with "&".
		String httpPath = "/questionnaire" + "?client_id=" + ConstantUtil.clientId;
		HashMap map = new HashMap();
		map.put("questionnaire_id", questionnaireId);
		map.put("distribute_id", distributeId);
		map.put("language_code", ConstantUtil.InitParams.gameLanguage);
		return httpGet(httpPath, HttpParamUtils.getPostParams(context, map));
	}
	
	public HttpResponse submitQuestionnaireData(Context context, String distributeId, 
			String questionnaireId, String questionnaireVersion, String questionnaireLang, 
			String serverId, String playerId, String regionId, String questionnaireContent) 
					throws Exception{
		// The app version falls back to Utils.getVersionName when gameVersion is null or empty.
		String version = (ConstantUtil.InitParams.gameVersion != null
				&& !TextUtils.isEmpty(ConstantUtil.InitParams.gameVersion))
				? ConstantUtil.InitParams.gameVersion
				: Utils.getVersionName(context);
		String httpPath = "/questionnaire" + "?client_id=" + ConstantUtil.clientId;
		HashMap map = new HashMap();
		map.put("distribute_id", distributeId);
		map.put("questionnaire_id", questionnaireId);
		map.put("questionnaire_version", questionnaireVersion);
		map.put("questionnaire_lang", questionnaireLang);
		map.put("server_id", serverId);
		map.put("player_id", playerId);
		map.put("in_game_language", ConstantUtil.InitParams.gameLanguage);
		map.put("bundle_id", Utils.getPackageName(context));
		map.put("app_version", version);
		map.put("udid", ConstantUtil.InitParams.udid);
		map.put("platform", "android");
		map.put("os_version", SystemInfoUtil.getSystemVersion());
		map.put("region_id", regionId);
		map.put("questionnaire_content", questionnaireContent);
		return httpPost(httpPath, HttpParamUtils.getPostParams(context, map));
	}
	
	public HttpResponse report(Context context, String playerName, String reportedCharacterId, String reportedPlayerName,
			String text, String reason, String channel, String serverId, String lang, String remark, 
			long reportTalkAt) throws Exception{
		String httpPath = "/report" + "?client_id=" + ConstantUtil.clientId;
		HashMap map = new HashMap();
		map.put("game_id", ConstantUtil.InitParams.gameId);
		map.put("reporter_name", playerName);
		map.put("been_reported_cid", reportedCharacterId);
		map.put("been_reported_name", reportedPlayerName);
		map.put("text", text);
		map.put("reason", reason);
		map.put("place", channel);
		map.put("server_id", serverId);
		map.put("lang", lang);
		map.put("remark", remark);
		// reportTalkAt goes into the raw map as a boxed Long, not a String. How it becomes a
		// parameter value is left to HttpParamUtils.
		map.put("been_reported_talk_at", reportTalkAt);
		return httpPost(httpPath, HttpParamUtils.getPostParams(context, map));
	}
}
