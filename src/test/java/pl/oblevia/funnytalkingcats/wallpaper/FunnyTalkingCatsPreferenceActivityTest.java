/*
 * Builds the wallpaper preference screen over a cross-promo set saved as downloaded today, then
 * checks the row order and what the no-ads, background, promo and back rows do. The saved set is
 * stored through CrossPromoLogic before the activity is built, since the screen lists its items.
 * Offer walls are counted from the log lines MobileCore writes: one on opening, and one more on
 * back.
 */
package pl.oblevia.funnytalkingcats.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.ironsource.mobilcore.MobileCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoConsts;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoItem;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoLogic;
import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoSet;
import pl.oblevia.funnytalkingcats.util.InAppBillingActivity;

@RunWith(RobolectricTestRunner.class)
public class FunnyTalkingCatsPreferenceActivityTest {

	/**
	 * ShadowLog keeps every line for the whole test, so this count only grows: 1 after setup, 2
	 * after back.
	 */
	private static long offerWalls() {
		return ShadowLog.getLogsForTag(MobileCore.TAG).stream().filter(log -> log.msg.startsWith("showOfferWall")).count();
	}

	@Test
	public void listsTheRowsInOrderAndEachRowDoesItsJob() {
		// a saved set downloaded today, so nothing is downloaded
		CrossPromoSet saved = CrossPromoSet.initial(CrossPromoConsts.appId);
		saved.downloadDate = new Date();
		CrossPromoLogic.getInstance().initialize(CrossPromoConsts.appId, RuntimeEnvironment.getApplication());
		CrossPromoLogic.getInstance().saveCrossPromoSet(saved);

		FunnyTalkingCatsPreferenceActivity activity = Robolectric.buildActivity(FunnyTalkingCatsPreferenceActivity.class).setup().get();
		assertEquals(1, offerWalls());

		// Expected order: five fixed rows, then one row per saved promo item in list order, then
		// the other-apps and trade-mark rows.
		List<String> expected = new ArrayList<>(Arrays.asList(activity.getString(R.string.noads),
				activity.getString(R.string.soundPreference), "Select background",
				activity.getString(R.string.app_of_the_day), activity.getString(R.string.recomended_free_apps)));
		for (CrossPromoItem item : saved.settings) {
			expected.add(item.title);
		}
		expected.add(activity.getString(R.string.view_other_apps));
		expected.add(activity.getString(R.string.trade_mark));
		PreferenceScreen screen = activity.getPreferenceScreen();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			titles.add(String.valueOf(screen.getPreference(i).getTitle()));
		}
		assertEquals(expected, titles);

		ListView rows = activity.getListView();
		// Position 5 is the first promo row, right after the five fixed rows, so it must open a
		// VIEW intent for the first item's url.
		rows.performItemClick(null, 5, 5);
		Intent link = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(saved.settings.get(0).url, link.getDataString());

		// Position 2 is the background row; choosing item 3 of its dialog must save the string "3"
		// and show label 3 of background_labels as the summary.
		rows.performItemClick(null, 2, 2);
		Dialog backgrounds = ShadowDialog.getLatestDialog();
		shadowOf((AlertDialog) backgrounds).clickOnItem(3);
		// the list posts this dismiss to a view handler that the host does not run
		backgrounds.dismiss();
		// Idling runs the work that the click and the dismiss posted, and only then are the saved
		// value and the summary read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("select_background", null));
		assertEquals(activity.getResources().getStringArray(R.array.background_labels)[3],
				String.valueOf(screen.findPreference("select_background").getSummary()));

		// Position 0 is the no-ads row. Unlike the promo link, its start is read from the
		// application's record, and it must name InAppBillingActivity with the full-version text
		// as resourceID.
		rows.performItemClick(null, 0, 0);
		Intent noAds = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InAppBillingActivity.class.getName(), noAds.getComponent().getClassName());
		assertEquals(R.string.getfullversion_info, noAds.getIntExtra("resourceID", 0));

		// Back shows one more offer wall (count 1 to 2); MobileCore reports it closed at once, and
		// the activity is finishing after that.
		activity.onBackPressed();
		assertEquals(2, offerWalls());
		assertTrue(activity.isFinishing());
	}
}
