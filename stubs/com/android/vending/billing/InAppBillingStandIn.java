/*
 * Stand-in for the app store's billing service (not rebuilt): it answers unpaid. Billing is
 * supported, no item is owned, and a purchase ends unpaid (response 1, user canceled).
 */
package com.android.vending.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;

public class InAppBillingStandIn extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new IInAppBillingService.Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// Every API version and type gets 0 here, with the arguments unread; the store
				// answers according to what it supports.
				return 0;
			}

			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
				Bundle owned = new Bundle();
				owned.putInt("RESPONSE_CODE", 0);
				owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return owned;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				Bundle unpaid = new Bundle();
				unpaid.putInt("RESPONSE_CODE", 1);
				return unpaid;
			}
		};
	}
}
