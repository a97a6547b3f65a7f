/*
 * Checks IabHelper against an in-process billing service: setup succeeds, a purchase signed with
 * the store's key is accepted, one signed with another key is rejected, and setup fails when no
 * service answers.
 */
package pl.oblevia.funnytalkingcats.inappbilling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One-element arrays let the listener lambdas store their results for the assertions.
	 */
	private final IabResult[] results = new IabResult[1];
	private final Purchase[] purchases = new Purchase[1];

	private void startSetup(IabHelper helper) {
		helper.startSetup(result -> results[0] = result);
		// The binding callback is posted to the main looper, so idle must run before results[0] is
		// filled in.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String sign(PrivateKey key, String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key);
		signer.update(data.getBytes());
		return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
	}

	/**
	 * The same request code, 10001, goes to launchPurchaseFlow and handleActivityResult, so the
	 * answer is matched and true is returned.
	 */
	private void purchase(IabHelper helper, Activity activity, String data, String signature) {
		helper.launchPurchaseFlow(activity, "full_version", 10001, (result, purchase) -> {
			results[0] = result;
			purchases[0] = purchase;
		}, "");
		Intent answer = new Intent().putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, answer));
	}

	@Test
	public void onlyAPurchaseSignedWithTheGivenKeyCounts() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair store = generator.generateKeyPair();
		// Only store's public key is given to the helper; a signature made with other's private
		// key must fail.
		KeyPair other = generator.generateKeyPair();
		// The intent must be the same one IabHelper binds with, so that the shadow can match it to
		// this service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Store"),
				new IInAppBillingService.Stub() {
					@Override
					public int isBillingSupported(int apiVersion, String packageName, String type) {
						return 0;
					}

					@Override
					public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
						return null;
					}

					@Override
					public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
						Bundle buy = new Bundle();
						buy.putInt("RESPONSE_CODE", 0);
						// Gives launchPurchaseFlow a real PendingIntent to start.
						buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
						return buy;
					}
				});
		IabHelper helper = new IabHelper(app, Base64.encodeToString(store.getPublic().getEncoded(), Base64.DEFAULT));
		startSetup(helper);
		assertTrue(results[0].isSuccess());

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String data = "{\"productId\":\"full_version\",\"developerPayload\":\"\"}";
		purchase(helper, activity, data, sign(store.getPrivate(), data));
		assertTrue(results[0].isSuccess());
		assertEquals("full_version", purchases[0].getSku());

		purchase(helper, activity, data, sign(other.getPrivate(), data));
		// A valid signature from the wrong key is reported as a failure with a null purchase.
		assertTrue(results[0].isFailure());
		assertNull(purchases[0]);
	}

	@Test
	public void setupFailsWhereNoBillingServiceAnswers() {
		// No service is registered for the bind intent here, so setup ends without a supported
		// response, and "key" is never decoded.
		startSetup(new IabHelper(app, "key"));
		assertTrue(results[0].isFailure());
	}
}
