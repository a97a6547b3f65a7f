/*
 * Holds the fixed tables that the launcher, the main view and the wallpaper share: which asset
 * frames get cached, how to scale and crop them for a few screen sizes, and the frame numbers and
 * delays of every animation. getResSizePoint picks the table entry closest to the real display,
 * and that entry's parameters decide the size of the cached frames. In each animation table, the
 * frames row and the times row with the same index must have the same length.
 */
package pl.oblevia.funnytalkingcats.conf;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.oblevia.funnytalkingcats.util.ScaleCropParams;

public class Consts {

	// asset frames (240x400); each is cached in private storage as "_" + name
	public static final List<String> filesToScaleAndCrop = Arrays.asList(
			"1.jpg", "2.jpg", "3.jpg", "4.jpg", "5.jpg", "6.jpg", "7.jpg", "8.jpg");

	// screen size -> how to scale the 240x400 frames and crop them to that size
	public static final Map<Point, ScaleCropParams> resizeConsts = new HashMap<Point, ScaleCropParams>();

	static {
		// 400 * 320 / 240 gives a height of 533; cutting 26 + 27 rows leaves 480.
		resizeConsts.put(new Point(320, 480), new ScaleCropParams(320, 533, 0, 0, 26, 27));
		resizeConsts.put(new Point(480, 800), new ScaleCropParams(480, 800, 0, 0, 0, 0));
		// 1280 / 400 = 3.2, so the width becomes 240 * 3.2 = 768; cutting 24 columns on each side
		// leaves 720.
		resizeConsts.put(new Point(720, 1280), new ScaleCropParams(768, 1280, 24, 24, 0, 0));
		// 1920 / 400 = 4.8, so the width becomes 1152, and 36 + 36 columns are cut to leave 1080.
		resizeConsts.put(new Point(1080, 1920), new ScaleCropParams(1152, 1920, 36, 36, 0, 0));
	}

	// wallpaper: one animation per background value "0".."5"
	public static final int[][] wallpaperAnimationFrames = {
			{1, 2}, {3, 4}, {4, 5}, {5, 6}, {6, 7}, {7, 8}};

	/**
	 * Matches wallpaperAnimationFrames entry by entry: one delay per frame number.
	 */
	public static final int[][] wallpaperAnimationTimes = {
			{600, 600}, {300, 300}, {300, 300}, {300, 300}, {300, 300}, {300, 300}};

	// main screen: 0 is the idle loop, 7..12 are played by buttons 1..6
	public static final int[][] catsAnimationFrames = {
			{1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2}, {1, 2},
			{3, 4, 3}, {4, 5, 4}, {5, 6, 5}, {6, 7, 6}, {7, 8, 7}, {8, 3, 8}};

	/**
	 * The delays are in milliseconds, because they go to Handler.postDelayed. Row 7 lasts 3 * 300
	 * = 900 ms before the idle loop returns.
	 */
	public static final int[][] catsAnimationTimes = {
			{600, 600}, {600, 600}, {600, 600}, {600, 600}, {600, 600}, {600, 600}, {600, 600},
			{300, 300, 300}, {300, 300, 300}, {300, 300, 300}, {300, 300, 300}, {300, 300, 300}, {300, 300, 300}};

	/** The key of resizeConsts nearest to the display's size. */
	public static Point getResSizePoint(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Point best = null;
		for (Point size : resizeConsts.keySet()) {
			// The strict < keeps the first of two equally close sizes, in HashMap order. E.g. for
			// 540x960, 480x800 scores 60 + 160 = 220 and 720x1280 scores 180 + 320 = 500, so
			// 480x800 wins.
			if (best == null || distance(size, metrics) < distance(best, metrics)) {
				best = size;
			}
		}
		// This is null only if resizeConsts were empty.
		return best;
	}

	private static int distance(Point size, DisplayMetrics metrics) {
		// Sum of the width and height differences, in pixels.
		return Math.abs(size.x - metrics.widthPixels) + Math.abs(size.y - metrics.heightPixels);
	}
}
