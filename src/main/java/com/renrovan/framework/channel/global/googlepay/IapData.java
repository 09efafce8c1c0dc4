/*
 * Reads the order id and profile id from a wrapped JSON object, returning the caller's default
 * when a key is missing; these keys use camel case.
 */
package com.renrovan.framework.channel.global.googlepay;

import com.renrovan.sdk.json.Json;

import org.json.JSONObject;

class IapData extends Json {
	public IapData(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	public String getOrderId(String defaultValue)
	{
		return super.optString(ORDER_ID, defaultValue);
	}
	public String getObfuscatedProfileId(String defaultValue)
	{
		return super.optString(OBFUSCATED_PROFILE_ID, defaultValue);
	}

	private static final String ORDER_ID = "orderId";
	private static final String OBFUSCATED_PROFILE_ID = "obfuscatedProfileId";
}
