/*
 * Copies a one-time offer's formatted price, amount in micros, currency code and offer token from
 * the billing library object into a JSON object, or wraps JSON that was already stored. Only the
 * library constructor fills fields, through set(); the JSONObject constructor just wraps.
 * ProductDetail nests instances under one key and rebuilds them through the JSONObject
 * constructor.
 */
package com.renrovan.framework.channel.global.googlepay;

import com.android.billingclient.api.ProductDetails;
import com.renrovan.sdk.json.Json;

import org.json.JSONObject;

class OneTimePurchaseOfferDetail extends Json {

	/**
	 * A null argument makes set() write no fields.
	 */
	OneTimePurchaseOfferDetail(ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetail)
	{
		this.set(oneTimePurchaseOfferDetail);
	}
	OneTimePurchaseOfferDetail(JSONObject jsonObject)
	{
		super(jsonObject);
	}

	/**
	 * The amount is in millionths of the currency unit, e.g. 1990000 stands for 1.99.
	 */
	public long getPriceAmountMicros()
	{
		return super.optLong(PRICE_AMOUNT_MICROS);
	}
	public OneTimePurchaseOfferDetail setPriceAmountMicros(long microsPrice)
	{
		return super.putSafe(this, PRICE_AMOUNT_MICROS, microsPrice);
	}

	public String getFormattedPrice()
	{
		return super.optString(FORMATTED_PRICE);
	}
	public OneTimePurchaseOfferDetail setFormattedPrice(String formattedPrice)
	{
		return super.putSafe(this, FORMATTED_PRICE, formattedPrice);
	}

	public String getPriceCurrencyCode()
	{
		return super.optString(PRICE_CURRENCY_CODE);
	}
	public OneTimePurchaseOfferDetail setPriceCurrencyCode(String currencyCode)
	{
		return super.putSafe(this, PRICE_CURRENCY_CODE, currencyCode);
	}

	public String getOfferIdToken()
	{
		return super.optString(OFFER_ID_TOKEN);
	}
	public OneTimePurchaseOfferDetail setOfferIdToken(String offerIdToken)
	{
		return this.putSafe(this, OFFER_ID_TOKEN, offerIdToken);
	}

	public String getOfferId()
	{
		return super.optString(OFFER_ID);
	}
	public OneTimePurchaseOfferDetail setOfferId(String offerId)
	{
		return super.putSafe(this, OFFER_ID, offerId);
	}

	/**
	 * The offer id is never filled from the library object here, and the token comes from the
	 * library's zzb() accessor (7.1.1). Returns false only for null input.
	 */
	private boolean set(ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetail)
	{
		boolean result = false;

		if(oneTimePurchaseOfferDetail != null)
		{
			// Each setter returns putSafe's result for this object, which is what lets the four
			// writes chain.
			this.setFormattedPrice(oneTimePurchaseOfferDetail.getFormattedPrice())
					.setPriceAmountMicros(oneTimePurchaseOfferDetail.getPriceAmountMicros())
					.setPriceCurrencyCode(oneTimePurchaseOfferDetail.getPriceCurrencyCode())
					.setOfferIdToken(oneTimePurchaseOfferDetail.zzb());
			result = true;
		}

		return result;
	}

	private static final String PRICE_AMOUNT_MICROS	= "priceAmountMicros";
	private static final String FORMATTED_PRICE		= "formattedPrice";
	private static final String PRICE_CURRENCY_CODE	= "priceCurrencyCode";
	private static final String OFFER_ID_TOKEN		= "offerIdToken";
	private static final String OFFER_ID			= "offerId";
}
