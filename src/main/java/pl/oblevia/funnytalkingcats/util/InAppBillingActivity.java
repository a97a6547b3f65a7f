/*
 * Screen that decides whether the premium SKU is owned and, if not, lets the user buy it. onCreate
 * shows the caller's message, keeps the buy button disabled and starts asynchronous billing setup.
 * Setup leads to an inventory query, and mGotInventoryListener either enables the button or, when
 * premium is owned, saves the flag and finishes. A purchase started from the button comes back
 * through onActivityResult to mHelper, which reports to mPurchaseFinishedListener; success also
 * saves the flag and finishes. The caller gets RESULT_OK with a "purchased" extra, and mIsPremium
 * plus the default SharedPreferences carry the state between these steps.
 */
package pl.oblevia.funnytalkingcats.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.inappbilling.util.IabHelper;
import pl.oblevia.funnytalkingcats.inappbilling.util.IabResult;
import pl.oblevia.funnytalkingcats.inappbilling.util.Inventory;
import pl.oblevia.funnytalkingcats.inappbilling.util.Purchase;

public class InAppBillingActivity extends Activity {

	// request code for the purchase flow
	static final int RC_REQUEST = 10001;

	/**
	 * Created in onCreate and released in onDestroy; every billing call between those two goes
	 * through it.
	 */
	IabHelper mHelper;
	private Button buyButton;
	/**
	 * String resource ID passed by the caller as the "resourceID" extra; its text is shown as HTML
	 * on this screen and in the purchase dialog.
	 */
	Integer messageResourceID;
	/**
	 * Set from the inventory, from a finished purchase or, when the inventory query fails, from
	 * the stored preference; saveData writes it back under the SKU key.
	 */
	boolean mIsPremium = false;

	// SKU for our product: the premium upgrade (non-consumable)
	public static final String SKU_PREMIUM = "full_version";

	public static final String TAG = "pl.oblevia.funnytalkingcats";
	 
	public static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getfullversion_activity);

		// The caller must supply the "resourceID" extra: getInt returns 0 when it is absent, and 0
		// names no string resource for getString below.
		messageResourceID = getIntent().getExtras().getInt("resourceID");

		TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText(Html.fromHtml(getString(messageResourceID)));
		buyButton = (Button) findViewById(R.id.buttonBuy);
		// Buying stays impossible until the inventory query has confirmed that no premium purchase
		// exists.
		buyButton.setEnabled(false);

		Log.d(TAG, "Creating IAB helper.");
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		Log.d(TAG, "Starting setup.");
		// When setup fails the listener only logs and returns, so the buy button stays disabled.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");

				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					complain("Problem setting up in-app billing: " + result);
					return;
				}

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				Log.d(TAG, "Setup successful. Querying inventory.");
				// The result arrives in mGotInventoryListener.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	/**
	 * Decides the screen's outcome: an owned premium purchase closes the activity with a result;
	 * otherwise the buy button is enabled.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				// fall back to the locally stored purchase state
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// On a failed query only the stored flag is read; the button stays disabled and
				// the activity stays open.
				mIsPremium = prefs.getBoolean(SKU_PREMIUM, false);
				InAppBillingActivity.complain("Failed to query inventory: " + result);
			} else {

				Log.d(TAG, "Query inventory was successful.");

				/*
				 * Check for items we own. Notice that for each purchase, we check the developer payload to see if it's correct! See verifyDeveloperPayload().
				 */

				// Do we have the premium upgrade?
				Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);
				// Owned only when the inventory holds the SKU and verifyDeveloperPayload accepts
				// it; a null purchase means not owned.
				mIsPremium = (premiumPurchase != null && verifyDeveloperPayload(premiumPurchase));
				if (!mIsPremium) {
					buyButton.setEnabled(true);
				} else {
					// The flag is stored before the result is set and the activity finishes, so it
					// is still available to the failure path above on a later visit.
					saveData();
					Intent returnIntent = new Intent();
					returnIntent.putExtra("purchased", mIsPremium);
					setResult(RESULT_OK, returnIntent);
					finish();
				}

				Log.d(TAG, "User is " + (mIsPremium ? "PREMIUM" : "NOT PREMIUM"));
				Log.d(TAG, "Initial inventory query finished; enabling main UI.");
			}
		}
	};

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		// TODO: the developer payload is not verified yet; every purchase is accepted.
		return true;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	@Override
	protected void onDestroy() {
		Log.d(TAG, "Destroying helper.");
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;

		super.onDestroy();
	}

	/**
	 * Errors are only logged, never shown; alert is the method that displays a dialog.
	 */
	public static void complain(String message) {
		Log.e(TAG, "**** DancingCat Error: " + message);
	}

	/**
	 * Shows a dismiss-only dialog; after a purchase it is opened just before finish() is called.
	 */
	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		Log.d(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	private void startInAppPurchaseProcess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true).setPositiveButton("Buy Full Version", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");
				String payload = "";
				mHelper.launchPurchaseFlow(InAppBillingActivity.this, SKU_PREMIUM, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			}
		});
		ScrollView scrollView = new ScrollView(getApplicationContext());
		TextView textView = new TextView(getApplicationContext());
		textView.setText(Html.fromHtml(getString(messageResourceID)));
		textView.setTextSize(17.0F);
		scrollView.addView(textView);
		builder.setView(scrollView);
		builder.show();
	}

	/**
	 * Public with a single View parameter, the signature a layout onClick handler needs; its
	 * outcome returns through onActivityResult to mPurchaseFinishedListener.
	 */
	public void onBuyAppButtonClicked(View view) {

		Log.d(TAG, "Upgrade button clicked; launching purchase flow for upgrade.");

		// TODO: generate a payload here for verification; an empty string is used for now.
		String payload = "";

		// RC_REQUEST is the request code by which the helper later recognises this flow's result
		// in onActivityResult.
		mHelper.launchPurchaseFlow(this, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// Failed purchases and rejected payloads only log and return, leaving the activity
			// open so the user can try again.
			if (result.isFailure()) {
				complain("Error purchasing: " + result);
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				complain("Error purchasing. Authenticity verification failed.");
				return;
			}

			Log.d(TAG, "Purchase successful.");

			// Only the premium SKU ends the activity; any other SKU is logged as successful and
			// otherwise ignored.
			if (purchase.getSku().equals(SKU_PREMIUM)) {
				// bought the premium upgrade!
				Log.d(TAG, "Purchase is premium upgrade. Congratulating user.");
				alert("Thank you for purchasing full version!");
				mIsPremium = true;
				saveData();
				Intent returnIntent = new Intent();
				returnIntent.putExtra("purchased", mIsPremium);
				// The caller gets RESULT_OK with "purchased" set to true, the same result as when
				// the inventory already showed the purchase.
				setResult(RESULT_OK, returnIntent);
				finish();
				return;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// When the helper returns true it has taken the result; any other result gets the default
		// Activity handling.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes without calling setResult, so the caller receives RESULT_CANCELED.
		finish();
	}

	void saveData() {
		/*
		 * The purchase state is stored unprotected in the default SharedPreferences.
		 */

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The key is the SKU string itself, the same key the inventory-failure path reads; commit
		// writes synchronously, so the value is stored before finish() runs.
		prefs.edit().putBoolean(SKU_PREMIUM, mIsPremium).commit();

		Log.d(TAG, "Saved data: isPremium = " + String.valueOf(mIsPremium));
	}

}
