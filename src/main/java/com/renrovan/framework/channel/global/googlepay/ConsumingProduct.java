/*
 * Holds the record of a purchase waiting to be consumed or verified as a flat JSON object:
 * account, server and character ids, the IAP data and its signature, purchase state and token,
 * order and product ids, a reason and a retry count. The acknowledged flag and the purchase state
 * are stored as text, and their boolean and integer getters parse that text back, falling back to
 * the caller's default when it is absent or unusable. All other getters take the default straight
 * from the JSON lookup, and setters return putSafe's result so they chain.
 */
package com.renrovan.framework.channel.global.googlepay;

import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;

import org.json.JSONObject;

class ConsumingProduct extends Json {
	public ConsumingProduct()
	{
		this(null);
	}
	public ConsumingProduct(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	public ConsumingProduct setAcknowledged(boolean state)
	{
		// Stored as the text "true" or "false", not as a JSON boolean; isAcknowledgedBoolean turns
		// it back into a boolean.
		return super.putSafe(this, IS_ACKNOWLEDGED, Boolean.toString(state));
	}
	public String isAcknowledged(String defaultValue)
	{
		return super.optString(IS_ACKNOWLEDGED, defaultValue);
	}
	/**
	 * An absent or empty value keeps defaultValue; a stored "true" gives true.
	 * Boolean.parseBoolean never throws and maps any text other than a case-insensitive "true" to
	 * false, so a stored "yes" yields false rather than the default.
	 */
	public boolean isAcknowledgedBoolean(boolean defaultValue)
	{
		boolean value = defaultValue;
		String state = this.isAcknowledged(null);

		try
		{
			if(state != null && state.length() > 0)
			{
				value = Boolean.parseBoolean(state);
			}
		}
		catch (Exception e)
		{
			Debug.D("Exception parse google pay consuming product acknowledged boolean. state="+state+" e="+e);
		}

		return value;
	}

	public ConsumingProduct setGoodsType(String goodsType)
	{
		return super.putSafe(this, GOODS_TYPE, goodsType);
	}
	public String getGoodsType(String defaultValue)
	{
		return super.optString(GOODS_TYPE, defaultValue);
	}

	public ConsumingProduct setServerId(String serverId)
	{
		return super.putSafe(this, SERVER_ID, serverId);
	}
	public String getServerId(String defaultValue)
	{
		return super.optString(SERVER_ID, defaultValue);
	}
	public ConsumingProduct setAccountId(String accountId)
	{
		return super.putSafe(this, ACCOUNT_ID, accountId);
	}
	public String getAccountId(String defaultValue)
	{
		return super.optString(ACCOUNT_ID, defaultValue);
	}
	public ConsumingProduct setCharacterId(String cID)
	{
		return super.putSafe(this, CHARACTER_ID, cID);
	}
	public String getCharacterId(String defaultValue)
	{
		return super.optString(CHARACTER_ID, defaultValue);
	}
	public ConsumingProduct setIapData(String data)
	{
		return super.putSafe(this, IAP_DATA, data);
	}
	public String getIapData(String defaultValue)
	{
		return super.optString(IAP_DATA, defaultValue);
	}
	public ConsumingProduct setSignature(String signature)
	{
		return super.putSafe(this, SIGNATURE, signature);
	}
	public String getSignature(String defaultValue)
	{
		return super.optString(SIGNATURE, defaultValue);
	}
	public ConsumingProduct setPurchaseState(int state)
	{
		// Stored as decimal text, e.g. 1 becomes "1", and read back through
		// getPurchaseStateInteger.
		return super.putSafe(this, PURCHASE_STATE, Integer.toString(state));
	}
	public String getPurchaseState(String defaultValue)
	{
		return super.optString(PURCHASE_STATE, defaultValue);
	}
	/**
	 * An absent or empty value keeps defaultValue. Text that is not an integer, e.g. "abc", makes
	 * Integer.parseInt throw NumberFormatException, which is logged and also leaves defaultValue.
	 */
	public int getPurchaseStateInteger(int defaultValue)
	{
		int value = defaultValue;
		String state = this.getPurchaseState(null);

		try
		{
			if(state != null && state.length() > 0)
			{
				value = Integer.parseInt(state);
			}
		}
		catch (Exception e)
		{
			Debug.D("Exception parse google pay consuming product purchase state. state="+state+" e="+e);
		}

		return value;
	}
	public ConsumingProduct setPurchaseToken(String token)
	{
		return super.putSafe(this, PURCHASE_TOKEN, token);
	}
	public String getPurchaseToken(String defaultValue)
	{
		return super.optString(PURCHASE_TOKEN, defaultValue);
	}
	public ConsumingProduct setReason(String reason)
	{
		return super.putSafe(this, REASON, reason);
	}
	public String getReason(String defaultValue)
	{
		return super.optString(REASON, defaultValue);
	}
	public ConsumingProduct setProductId(String productId)
	{
		return super.putSafe(this, PRODUCT_ID, productId);
	}
	public String getProductId(String defaultValue)
	{
		return super.optString(PRODUCT_ID, defaultValue);
	}
	public ConsumingProduct setOrderId(String orderId)
	{
		return super.putSafe(this, ORDER_ID, orderId);
	}
	public String getOrderId(String defaultValue)
	{
		return super.optString(ORDER_ID, defaultValue);
	}

	/**
	 * Unlike the purchase state, the retry count is stored as a number and read back with optInt.
	 */
	public ConsumingProduct setVerifyRetryCount(int count)
	{
		return this.putSafe(this, VERIFY_RETRY_COUNT, count);
	}
	public int getVerifyRetryCount(int defaultValue)
	{
		return super.optInt(VERIFY_RETRY_COUNT, defaultValue);
	}

	/**
	 * JSON keys; renaming one makes the getters miss values already written under the old key.
	 */
	private static final String IS_ACKNOWLEDGED		= "isAcknowledged";
	private static final String GOODS_TYPE			= "goods_type";
	private static final String SERVER_ID			= "server_id";
	private static final String ACCOUNT_ID			= "account_id";
	private static final String CHARACTER_ID		= "character_id";
	private static final String IAP_DATA			= "iap_data";
	private static final String SIGNATURE			= "signature";
	private static final String PURCHASE_STATE		= "purchase_state";
	private static final String PURCHASE_TOKEN		= "purchase_token";
	private static final String REASON				= "reason";
	private static final String PRODUCT_ID			= "product_id";
	private static final String ORDER_ID			= "order_id";
	private static final String VERIFY_RETRY_COUNT	= "verifyRetryCount";
}
