/*
 * Drives the whole app once in sequence. First the launcher runs until it finishes preparing the
 * frames; then the activity it started is opened and a picture of its screen is saved; finally the
 * wallpaper engine is started by hand and its log lines are printed. Each stage needs the one
 * before it, since the main screen reads the frames the launcher cached.
 */
package pl.oblevia.funnytalkingcats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

import pl.oblevia.funnytalkingcats.application.LauncherActivity;
import pl.oblevia.funnytalkingcats.wallpaper.FunnyTalkingCatsWallpaperService;

/**
 * Starts the app in its host, Robolectric, as the launcher and the wallpaper picker do (see the
 * README); not a test, so the suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup takes the activity through create, start and resume, which shows the dialog and
		// starts the frame task.
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup().get();
		System.out.println("Started " + launcher.getLocalClassName());
		// The launcher finishes only on success, so a failed preparation ends in the 20 s timeout.
		MainLooper.idleUntil(launcher::isFinishing);

		Intent opened = shadowOf(launcher).getNextStartedActivity();
		// Opens whatever activity the launcher started, using the class name in its intent.
		Activity main = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened).setup().get();
		// One second of looper time lets the first idle frames load and draw.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View screen = main.getWindow().getDecorView();
		// The picture is as large as the decor view after layout.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The target directory must already exist, or the stream cannot be opened.
		try (FileOutputStream png = new FileOutputStream("target/main-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Started " + main.getLocalClassName() + "; its screen is in target/main-screen.png");

		ShadowLog.stream = System.out;
		FunnyTalkingCatsWallpaperService service = Robolectric.setupService(FunnyTalkingCatsWallpaperService.class);
		WallpaperService.Engine engine = service.onCreateEngine();
		// No wallpaper host exists here, so the engine's lifecycle calls are made directly;
		// visibility true starts its drawing.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		System.out.println("Started the live wallpaper's engine; it logs each frame it draws:");
		// Three seconds of looper time let the engine draw, and log, several frames.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
