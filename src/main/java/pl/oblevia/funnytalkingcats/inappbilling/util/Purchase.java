/*
 * Parses the JSON once, in the constructor. productId is required, and a missing one throws
 * JSONException; developerPayload is optional and becomes an empty string when absent. toString
 * shows the raw JSON unchanged.
 */
package pl.oblevia.funnytalkingcats.inappbilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON data and that data's signature. */
public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String originalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		JSONObject json = new JSONObject(jsonPurchaseInfo);
		sku = json.getString("productId");
		developerPayload = json.optString("developerPayload");
		originalJson = jsonPurchaseInfo;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase: " + originalJson;
	}
}
