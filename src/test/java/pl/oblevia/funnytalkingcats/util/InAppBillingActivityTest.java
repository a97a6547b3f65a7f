/*
 * Drives InAppBillingActivity against InAppBillingStandIn, which is bound where the store's
 * billing service would be. It checks that the explanatory text is shown, and that a purchase
 * coming back unpaid leaves the premium flag false and the activity open. The binder must be
 * registered with the shadow application before the activity is built, so that any bind the
 * activity makes resolves to it.
 */
package pl.oblevia.funnytalkingcats.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.oblevia.funnytalkingcats.MainLooper;
import pl.oblevia.funnytalkingcats.R;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingActivityTest {

	@Test
	public void theStoreStandInLeavesThePurchaseUnpaid() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric hands the registered binder only to a bind whose intent matches this one, so
		// the action and package here must be the ones the activity binds with.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", InAppBillingStandIn.class.getName()),
				Robolectric.setupService(InAppBillingStandIn.class).onBind(bind));

		// resourceID picks the string the activity shows; the check below parses it as HTML first,
		// because the text view holds the parsed form.
		Intent start = new Intent(app, InAppBillingActivity.class).putExtra("resourceID", R.string.getfullversion_info);
		InAppBillingActivity activity = Robolectric.buildActivity(InAppBillingActivity.class, start).setup().get();
		assertEquals(Html.fromHtml(app.getString(R.string.getfullversion_info)).toString(),
				((TextView) activity.findViewById(R.id.textView1)).getText().toString());

		final Button buy = (Button) activity.findViewById(R.id.buttonBuy);
		// Billing setup runs through the main looper, and the button turns enabled once it is
		// done, so the test idles until then before clicking.
		MainLooper.idleUntil(buy::isEnabled);
		buy.performClick();
		// InAppBillingStandIn answers the buy request with response 1, so nothing is recorded
		// under SKU_PREMIUM and the activity stays open instead of finishing.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(InAppBillingActivity.SKU_PREMIUM, false));
		assertFalse(activity.isFinishing());
	}
}
