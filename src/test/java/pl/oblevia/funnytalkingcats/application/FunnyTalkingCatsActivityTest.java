/*
 * Checks how the main screen's buttons switch between the idle loop and the one-shot animations,
 * which buttons are visible, and when the offer wall appears; an offer wall is counted as one log
 * line under MobileCore's tag.
 */
package pl.oblevia.funnytalkingcats.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.ironsource.mobilcore.MobileCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import pl.oblevia.funnytalkingcats.crosspromo.CrossPromoActivity;

@RunWith(RobolectricTestRunner.class)
public class FunnyTalkingCatsActivityTest {

	/**
	 * The preference is written before the activity is built, so it is already set when the
	 * activity starts.
	 */
	private FunnyTalkingCatsActivity start(boolean premium) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putBoolean("full_version", premium).commit();
		return Robolectric.buildActivity(FunnyTalkingCatsActivity.class).setup().get();
	}

	/**
	 * Buttons 1 to 8 always share one visibility, and button 9 takes the other.
	 */
	private static void assertButtons(FunnyTalkingCatsActivity activity, int oneToEight, int nine) {
		View[] buttons = {activity.button1, activity.button2, activity.button3, activity.button4,
				activity.button5, activity.button6, activity.button7, activity.button8};
		for (View button : buttons) {
			assertEquals(oneToEight, button.getVisibility());
		}
		assertEquals(nine, activity.button9.getVisibility());
	}

	private static int offerWalls() {
		return ShadowLog.getLogsForTag(MobileCore.TAG).size();
	}

	@Test
	public void buttonsPlayAnimationsAndReturnToIdleWithTheOfferWall() {
		FunnyTalkingCatsActivity activity = start(false);
		assertButtons(activity, View.VISIBLE, View.INVISIBLE);

		activity.button3.performClick();
		// Button 3 plays animation 3 + 6 = 9.
		assertEquals(9, activity.FunnyTalkingCats.currentAnimation);
		assertButtons(activity, View.INVISIBLE, View.VISIBLE);

		activity.button9.performClick();
		assertEquals(0, activity.FunnyTalkingCats.currentAnimation);
		assertButtons(activity, View.VISIBLE, View.INVISIBLE);
		// Stopping an animation early with button 9 also shows the offer wall.
		assertEquals(1, offerWalls());

		// an animation that plays through shows the offer wall, then the idle loop comes back
		activity.button1.performClick();
		// Animation 7 lasts 3 * 300 = 900 ms, so 2 s is enough for it to end, show the offer wall
		// and return to idle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, activity.FunnyTalkingCats.currentAnimation);
		assertButtons(activity, View.VISIBLE, View.INVISIBLE);
		assertEquals(2, offerWalls());

		activity.button2.performClick();
		// Back during an animation also returns to idle, with an offer wall.
		activity.onBackPressed();
		assertEquals(0, activity.FunnyTalkingCats.currentAnimation);
		assertEquals(3, offerWalls());

		activity.button7.performClick();
		// Button 7 opens a dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		activity.button8.performClick();
		// Button 8 opens the promo screen.
		assertEquals(CrossPromoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void premiumUserIsNeverShownTheOfferWall() {
		// With full_version set, none of the three ways of ending an animation adds an offer wall
		// log line.
		FunnyTalkingCatsActivity activity = start(true);
		activity.button4.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.button5.performClick();
		activity.button9.performClick();
		assertEquals(0, activity.FunnyTalkingCats.currentAnimation);
		assertEquals(0, offerWalls());
	}
}
