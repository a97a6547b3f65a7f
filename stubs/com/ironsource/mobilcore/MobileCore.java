/*
 * Stand-in for the mobileCore ad SDK (an ad service, not to be had here): it shows no ad, logs
 * each call and answers an offer-wall callback at once, as if the wall were closed.
 */
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class MobileCore {
	public static final String TAG = "MobileCore";

	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { OFFERWALL, DIRECT_TO_MARKET }

	public static void init(Activity activity, String developerHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i(TAG, "init " + logType + " " + Arrays.toString(adUnits));
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback) {
		showOfferWall(activity, callback, false);
	}

	public static void showOfferWall(Activity activity, CallbackResponse callback, boolean showToast) {
		Log.i(TAG, "showOfferWall " + activity.getClass().getSimpleName());
		if (callback != null) {
			callback.onConfirmation(CallbackResponse.TYPE.CLOSED);
		}
	}

	public static void directToMarket() {
		Log.i(TAG, "directToMarket");
	}
}
