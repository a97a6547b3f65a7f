/*
 * Runs the wallpaper engine in two phases. On a first run the engine opens LauncherActivity; once
 * that has finished, the same engine draws frames when shown again. Then, with background 2 and
 * sound saved, a new engine must prepare one sound and draw background 2's frames in the order and
 * at the times Consts gives. Frames are read from the "Anim-frame: " log tag, so the log is
 * cleared between the phases to keep the second count clean.
 */
package pl.oblevia.funnytalkingcats.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.List;

import pl.oblevia.funnytalkingcats.MainLooper;
import pl.oblevia.funnytalkingcats.application.LauncherActivity;
import pl.oblevia.funnytalkingcats.conf.Consts;

@RunWith(RobolectricTestRunner.class)
public class FunnyTalkingCatsWallpaperServiceTest {

	@Test
	public void firstRunOpensTheLauncherThenTheChosenBackgroundIsAnimatedWithItsSound() throws Exception {
		FunnyTalkingCatsWallpaperService service = Robolectric.setupService(FunnyTalkingCatsWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// onCreate is called directly with the engine's own holder, as a wallpaper host would; on
		// a first run this is what starts LauncherActivity.
		engine.onCreate(engine.getSurfaceHolder());
		Intent launch = shadowOf(service).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
		MainLooper.idleUntil(launcher::isFinishing);
		// the engine that opened the launcher animates once it is shown again
		engine.onVisibilityChanged(true);
		// One second of main-looper time has to be enough for at least two frames at the engine's
		// delays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowLog.getLogsForTag("Anim-frame: ").size() >= 2);
		engine.onVisibilityChanged(false);
		ShadowLog.clear();

		// the host's media: any sound asset plays for half a second
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		PreferenceManager.getDefaultSharedPreferences(service).edit()
				.putString("select_background", "2").putBoolean("sound_checkbox_pref", true).commit();
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		// Exactly one Prepare line means the sound is prepared once for the shown engine, not once
		// per frame.
		assertEquals(1, ShadowLog.getLogsForTag("Prepare").size());
		List<ShadowLog.LogItem> drawn = ShadowLog.getLogsForTag("Anim-frame: ");
		assertTrue(drawn.size() >= 3);
		int[] frames = Consts.wallpaperAnimationFrames[2];
		for (int i = 0; i < drawn.size(); i++) {
			// Drawn entries wrap around the frame list: if background 2 had three frames, entry 3
			// would be checked as frame 0 again, with that frame's value and time from Consts.
			int frame = i % frames.length;
			assertEquals("2-" + frame + "   " + frames[frame] + "   " + Consts.wallpaperAnimationTimes[2][frame], drawn.get(i).msg);
		}
	}
}
