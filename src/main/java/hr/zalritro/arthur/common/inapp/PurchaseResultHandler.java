package hr.zalritro.arthur.common.inapp;

import android.app.Activity;
import android.content.Intent;

import hr.zalritro.arthur.common.Natives;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the store's purchase result to the engine.
 */
public final class PurchaseResultHandler {
	/**
	 * The request code of the purchase activity.
	 */
	public static final int requestCode = 10001;

	/**
	 * Success only for RESULT_OK with response code 0, purchase data and its signature; receipt,
	 * signature and product come from the result's purchase data.
	 */
	public static void handleResult(int requestCode, int resultCode, Intent data) {
		int response = data == null ? -1 : data.getIntExtra("RESPONSE_CODE", -1);
		String receipt = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		String product = "";
		if (receipt != null) {
			try {
				product = new JSONObject(receipt).optString("productId");
			} catch (JSONException e) {
				response = -1;
			}
		}

		String message = resultCode != Activity.RESULT_OK ? "canceled"
				: data == null || !data.hasExtra("RESPONSE_CODE") ? "no response code"
				: response != 0 ? "response code " + response
				: receipt == null ? "no purchase data"
				: signature == null ? "no signature" : "OK";
		boolean success = message.equals("OK");
		Natives.setPaymentResult(success, receipt == null ? "" : receipt, signature == null ? "" : signature, product, message);
	}
}
