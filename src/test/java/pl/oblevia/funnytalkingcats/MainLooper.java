/*
 * Lets tests wait for work that a background thread posts to the main looper, which under
 * Robolectric runs only when a test tells it to.
 */
package pl.oblevia.funnytalkingcats;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the work of background threads has come back to it. */
public class MainLooper {

	public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Gives up after 20 s of wall-clock time with an AssertionError, so that a hung worker
		// fails the test instead of blocking it.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting on the main looper");
			}
			// The sleep gives the worker time; idle then runs whatever that worker posted, and the
			// condition is checked again afterwards.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
