/*
 * Checks that the launcher caches every frame at the size chosen for this display and then opens
 * the main screen, and that a frame it cannot read leaves the launcher open with the error shown.
 */
package pl.oblevia.funnytalkingcats.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pl.oblevia.funnytalkingcats.MainLooper;
import pl.oblevia.funnytalkingcats.conf.Consts;
import pl.oblevia.funnytalkingcats.util.ScaleCropParams;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherActivityTest {

	@Test
	public void preparesTheFramesThenOpensTheMainScreen() throws Exception {
		final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		MainLooper.idleUntil(launcher::isFinishing);

		// Uses the same table entry that the launcher chose for this display.
		ScaleCropParams params = Consts.resizeConsts.get(Consts.getResSizePoint(launcher));
		for (String frame : Consts.filesToScaleAndCrop) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			// Only the header is decoded, which is enough to read the size.
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(new File(launcher.getFilesDir(), "_" + frame).getPath(), bounds);
			// E.g. for 720x1280 this expects 768 - 24 - 24 = 720.
			assertEquals(params.scaleX - params.cutLeft - params.cutRight, bounds.outWidth);
			assertEquals(params.scaleY - params.cutTop - params.cutBottom, bounds.outHeight);
		}
		assertFalse(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("FIRSTRUN", true));
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(FunnyTalkingCatsActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void aFrameThatCannotBeReadIsShownAsAnErrorAndTheSetupIsNotMarkedDone() throws Exception {
		// Arrays.asList allows set, though not adding or removing; the list is static, so the
		// finally block puts "8.jpg" back for later tests.
		Consts.filesToScaleAndCrop.set(7, "9.jpg");
		try {
			final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			// The error path never finishes the launcher, so the test waits for the toast instead.
			MainLooper.idleUntil(() -> ShadowToast.getLatestToast() != null);
			// The toast carries the name of the frame that could not be read.
			assertEquals("9.jpg", ShadowToast.getTextOfLatestToast());
			assertFalse(launcher.isFinishing());
			assertTrue(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("FIRSTRUN", true));
		} finally {
			Consts.filesToScaleAndCrop.set(7, "8.jpg");
		}
	}
}
