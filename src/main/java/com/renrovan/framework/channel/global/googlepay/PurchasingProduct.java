/*
 * Extends the product snapshot with data for a purchase in progress: a completion callback, plus
 * account and profile ids stored in the JSON. notifyPurchaseFinish passes the state, the message
 * and this product's string form to the callback. setCallback must be called first, or the
 * notification is skipped.
 */
package com.renrovan.framework.channel.global.googlepay;

import com.android.billingclient.api.ProductDetails;
import com.renrovan.sdk.core.OnSDKFinish;

class PurchasingProduct extends ProductDetail {
	PurchasingProduct(ProductDetails productDetail) {
		super(productDetail);
	}

	public PurchasingProduct setCallback(OnSDKFinish onSDKFinish)
	{
		this.mCallback = onSDKFinish;
		return this;
	}

	/**
	 * Returns false when no callback is set, so callers can tell a dropped notification from a
	 * delivered one.
	 */
	public boolean notifyPurchaseFinish(int state, String msg)
	{
		boolean result = (this.mCallback != null);

		if(this.mCallback != null)
		{
			this.mCallback.onSdkFinish(state, msg, this.toString());
		}

		return result;
	}

	public OnSDKFinish getCallback()
	{
		return this.mCallback;
	}

	public PurchasingProduct setObfuscatedAccountId(String obfuscatedAccountId)
	{
		return this.putSafe(this, OBFUSCATED_ACCOUNT_ID, obfuscatedAccountId);
	}
	public String getObfuscatedAccountId(String defaultValue)
	{
		return this.optString(OBFUSCATED_ACCOUNT_ID, defaultValue);
	}
	public PurchasingProduct setObfuscatedProfileId(String obfuscatedProfileId)
	{
		return this.putSafe(this, OBFUSCATED_PROFILE_ID, obfuscatedProfileId);
	}
	public String getObfuscatedProfileId(String defaultValue)
	{
		return this.optString(OBFUSCATED_PROFILE_ID, defaultValue);
	}

	/**
	 * Kept outside the JSON, so it is not among the stored keys; transient also keeps it out of
	 * Java serialization.
	 */
	private transient OnSDKFinish mCallback = null;

	private static final String OBFUSCATED_ACCOUNT_ID	= "obfuscatedAccountId";
	private static final String OBFUSCATED_PROFILE_ID	= "obfuscatedProfileId";
}
