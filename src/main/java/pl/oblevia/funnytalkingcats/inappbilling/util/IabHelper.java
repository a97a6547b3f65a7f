/*
 * Wraps the store's billing service in a small flow. startSetup binds the service and checks that
 * in-app billing is supported. queryInventoryAsync fetches owned items on a worker thread.
 * launchPurchaseFlow starts the store's screen, and handleActivityResult turns its answer into a
 * Purchase. Every purchase, whether queried or bought, passes verifyPurchase before it is
 * reported. The service field connects these steps: it is set only once the binding connects, so
 * the query and purchase calls must wait until setup has reported success, and dispose must come
 * last.
 */
package pl.oblevia.funnytalkingcats.inappbilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Talks to the app store's billing service (API version 3, in-app items). A purchase counts only
 * when its signature verifies with the public key given here.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * The helper's own codes are negative, so they never clash with the store's response codes.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String TAG = "IabHelper";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private final Context context;
	private final String signatureBase64;
	private boolean debugLogging = false;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or dispose.
	 */
	private IInAppBillingService service;
	private ServiceConnection serviceConnection;
	/**
	 * requestCode and purchaseListener describe the single pending purchase: launchPurchaseFlow
	 * sets them, and handleActivityResult or dispose clears the listener.
	 */
	private int requestCode;
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context, String base64PublicKey) {
		// The application context is used so that binding and unbinding happen on the same context
		// and no activity is held.
		this.context = context.getApplicationContext();
		this.signatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				// Defaults to unavailable, so a null binder reports failure without calling the
				// service.
				int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (service != null) {
						response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
					}
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Any response other than 0 is reported as a failure, including REMOTE_EXCEPTION.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Billing unavailable."));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit, which bindService requires on newer Android
		// versions, and it ties the binding to the store app.
		intent.setPackage("com.android.vending");
		if (!context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
			// Cleared so that dispose does not try to unbind a connection that never bound; in
			// this case the listener is called right away rather than later.
			serviceConnection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/** Asks the store for the owned items on a background thread; answers on this thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// Created on the calling thread, so that thread needs a Looper; the result is posted back
		// to it.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result;
				try {
					// A null continuation token asks for the first batch of owned items.
					Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response == BILLING_RESPONSE_RESULT_OK) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						// The data and signature lists are matched by index; an entry that fails
						// verification is left out without any error.
						for (int i = 0; i < data.size(); i++) {
							if (verifyPurchase(data.get(i), signatures.get(i))) {
								inventory.addPurchase(new Purchase(data.get(i)));
							}
						}
					}
					// A response other than OK still yields a result with that code and an empty
					// inventory.
					result = new IabResult(response, "Inventory refresh.");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					// A purchase that fails to parse ends the loop, so only the entries read
					// before it are kept.
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/** Starts the store's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		try {
			// extraData is passed to the store as the developer payload of this purchase.
			Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			// Stored before the store screen starts, so handleActivityResult can match the answer;
			// a second launch replaces the first.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			// The calling activity must pass its onActivityResult on to handleActivityResult, or
			// the listener is never called.
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
		}
	}

	/** Returns false when the result is not the purchase flow's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false for other request codes, or when no purchase is pending, so the caller can
		// handle the result itself.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before any callback, so each purchase is reported exactly once.
		purchaseListener = null;
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data == null ? null : data.getStringExtra("INAPP_DATA_SIGNATURE");
		// A cancelled flow and an OK result that carries no data are both reported as
		// USER_CANCELED.
		if (resultCode != Activity.RESULT_OK || purchaseData == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not completed."), null);
		} else if (!verifyPurchase(purchaseData, signature)) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
		} else {
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success."), new Purchase(purchaseData));
			} catch (JSONException e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
			}
		}
		return true;
	}

	public void dispose() {
		if (serviceConnection != null) {
			// Unbinds only a connection that startSetup actually bound.
			context.unbindService(serviceConnection);
		}
		serviceConnection = null;
		service = null;
		purchaseListener = null;
	}

	/** Checks the data's SHA1withRSA signature against the public key; anything unreadable fails. */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(signedData.getBytes());
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			if (debugLogging) {
				Log.d(TAG, "Purchase not verified: " + e);
			}
			return false;
		}
	}
}
