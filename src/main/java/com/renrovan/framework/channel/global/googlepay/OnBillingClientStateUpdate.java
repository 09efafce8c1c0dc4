/*
 * Adapts the billing library's connection listener to one callback. Setup finishing with response
 * code OK reports connected as true; any other code, or a null result, reports false together with
 * that result. A disconnect reports false with a null result. With no callback supplied, every
 * event is dropped.
 */
package com.renrovan.framework.channel.global.googlepay;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

class OnBillingClientStateUpdate implements BillingClientStateListener {
	public OnBillingClientStateUpdate()
	{
		this(null);
	}
	public OnBillingClientStateUpdate(OnBillingServiceUpdate onBillingServiceUpdate)
	{
		this.mOnBillingServiceUpdate = onBillingServiceUpdate;
	}

	@Override
	public void onBillingServiceDisconnected() {
		this.onBillingServiceUpdate(false, null);
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingResult) {
		boolean state = (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
		this.onBillingServiceUpdate(state, billingResult);
	}

	/**
	 * Subclasses can override this one method to see all three events; the null check is what lets
	 * the no-argument constructor work.
	 */
	protected void onBillingServiceUpdate(boolean connected, BillingResult billingResult)
	{
		if(this.mOnBillingServiceUpdate != null)
		{
			this.mOnBillingServiceUpdate.onBillingServiceUpdate(connected, billingResult);
		}
	}

	private OnBillingServiceUpdate mOnBillingServiceUpdate = null;

	public interface OnBillingServiceUpdate{
		public void onBillingServiceUpdate(boolean connected, BillingResult billingResult);
	}
}
