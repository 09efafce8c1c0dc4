/*
 * Takes a snapshot of a billing library product as a JSON object: id, type, description, title
 * and, when the product has one, its one-time offer nested as a OneTimePurchaseOfferDetail. The
 * constructor copies everything through set(); getters then read the copy with caller defaults.
 * The offer getter builds a new wrapper over the nested JSON on each call. PurchasingProduct
 * extends this with a callback and account and profile ids.
 */
package com.renrovan.framework.channel.global.googlepay;

import com.android.billingclient.api.ProductDetails;
import com.renrovan.sdk.json.Json;

import org.json.JSONObject;

class ProductDetail extends Json {
	/**
	 * A null product writes no fields, so every getter falls back to its default, and the offer
	 * getter returns null.
	 */
	ProductDetail(ProductDetails productDetails)
	{
		this.set(productDetails);
	}

	public ProductDetail setProductId(String productId)
	{
		return super.putSafe(this, PRODUCT_ID, productId);
	}
	public String getProductId(String defaultValue)
	{
		return super.optString(PRODUCT_ID, defaultValue);
	}

	public ProductDetail setProductType(String productType)
	{
		return super.putSafe(this, PRODUCT_TYPE, productType);
	}
	public String getProductType(String defaultValue)
	{
		return super.optString(PRODUCT_TYPE, defaultValue);
	}

	public ProductDetail setDescription(String description)
	{
		return super.putSafe(this, DESCRIPTION, description);
	}
	public String getDescription(String defaultValue)
	{
		return super.optString(DESCRIPTION, defaultValue);
	}

	public ProductDetail setTitle(String title)
	{
		return super.putSafe(this, TITLE, title);
	}
	public String getTitle(String defaultValue)
	{
		return super.optString(TITLE, defaultValue);
	}

	public ProductDetail setName(String name)
	{
		return super.putSafe(this, NAME, name);
	}
	public String getName(String defaultValue)
	{
		return super.optString(NAME, defaultValue);
	}

	public ProductDetail setOneTimePurchaseOfferDetail(OneTimePurchaseOfferDetail oneTimePurchaseOfferDetail)
	{
		return super.putSafe(this, ONE_TIME_PURCHASE_OFFER_DETAIL, oneTimePurchaseOfferDetail);
	}
	/**
	 * Returns null when no nested JSON object is stored, e.g. for a product that had no one-time
	 * offer.
	 */
	public OneTimePurchaseOfferDetail getOneTimePurchaseOfferDetail()
	{
		JSONObject jsonObject = super.optJSONObject(ONE_TIME_PURCHASE_OFFER_DETAIL);
		return (jsonObject != null ? new OneTimePurchaseOfferDetail(jsonObject) : null);
	}

	private boolean set(ProductDetails productDetails)
	{
		boolean result = false;
		if(productDetails != null)
		{
			this.setProductId(productDetails.getProductId())
					.setProductType(productDetails.getProductType())
					.setDescription(productDetails.getDescription())
					.setTitle(productDetails.getTitle());

			ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
			// A product without a one-time offer passes null here, so no JSON object is nested and
			// getOneTimePurchaseOfferDetail later returns null.
			this.setOneTimePurchaseOfferDetail((oneTimePurchaseOfferDetails != null ? new OneTimePurchaseOfferDetail(oneTimePurchaseOfferDetails) : null));

			result = true;
		}

		return result;
	}

	private static final String PRODUCT_ID					= "productId";
	/**
	 * The product type is stored under the key "type", not "productType".
	 */
	private static final String PRODUCT_TYPE				= "type";
	private static final String DESCRIPTION					= "description";
	private static final String TITLE						= "title";
	private static final String NAME						= "name";
	private static final String ONE_TIME_PURCHASE_OFFER_DETAIL	= "oneTimePurchaseOfferDetails";
}
