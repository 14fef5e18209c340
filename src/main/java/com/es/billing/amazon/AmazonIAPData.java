/*
 * Holds the details of one Amazon in-app receipt together with the game and Amazon user ids, and
 * turns them into a JSON object string for storage and server verification. Callers fill the
 * fields through the setters before calling getParams. The copy constructor copies the six receipt
 * fields from another instance.
 */
package com.es.billing.amazon;

import com.amazon.device.iap.model.ProductType;

import org.json.JSONException;
import org.json.JSONStringer;

public class AmazonIAPData {
	private String userID;
	private String receiptId;
	private String sku;
	private String appID;
	private String amazonUserID;
	private ProductType itemType;
	private String params;

	public void setReceiptId(String value) {
		receiptId = value;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setSKU(String value) {
		sku = value;
	}

	public void setAppid(String value) {
		appID = value;
	}

	public void setAmazonUserID(String value) {
		amazonUserID = value;
	}

	public void setItemType(ProductType productType) {
		itemType = productType;
	}

	public String getReceiptId() {
		return receiptId;
	}

	public String getUserID() {
		return userID;
	}

	public String getSKU() {
		return sku;
	}

	public String getAppID() {
		return appID;
	}

	public String getAmazonUserID() {
		return amazonUserID;
	}

	public ProductType getItemType() {
		return itemType;
	}

	public AmazonIAPData() {

	}

	public AmazonIAPData(AmazonIAPData other) {
		userID = other.getUserID();
		receiptId = other.getReceiptId();
		sku = other.getSKU();
		appID = other.getAppID();
		amazonUserID = other.getAmazonUserID();
		itemType = other.getItemType();
	}

	/**
	 * A new JSON object is built from the current fields on each call, with the keys in the fixed
	 * order userid, receiptId, sku, appid, amz_userid, itemType. If a JSONException is thrown, the
	 * stack trace is printed and the previously built string is returned, which is null when none
	 * was built before.
	 */
	public String getParams() {
		JSONStringer js = new JSONStringer();
		try {
			js.object();
			js.key("userid").value(userID);
			js.key("receiptId").value(receiptId);
			js.key("sku").value(sku);
			js.key("appid").value(appID);
			js.key("amz_userid").value(amazonUserID);
			// The ProductType enum is passed to the stringer as an object rather than as a plain
			// string.
			js.key("itemType").value(itemType);
			js.endObject();
			params = js.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params;
	}

}
