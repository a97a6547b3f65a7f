/*
 * Singleton of stateless bitmap helpers that resize to an exact size and trim margins, in either
 * order. ScaleAndCropTask uses the scale-then-crop variant that takes a ScaleCropParams.
 */
package pl.oblevia.funnytalkingcats.util;

import android.graphics.Bitmap;

public class ScaleCropImage {

	private static volatile ScaleCropImage instance = null;

	/**
	 * Double-checked locking on the volatile field means concurrent first calls still create only
	 * one instance.
	 */
	public static ScaleCropImage getInstance() {
		if (instance == null) {
			synchronized (ScaleCropImage.class) {
				if (instance == null) {
					instance = new ScaleCropImage();
				}
			}
		}
		return instance;
	}

	private ScaleCropImage() {

	}

	public Bitmap crop(Bitmap source, int left, int top, int right, int bottom) {
		// The arguments are margins to remove, not coordinates: a 100x80 bitmap with left 10 and
		// right 20 gives width 70.
		int w = source.getWidth() - left - right;
		int h = source.getHeight() - top - bottom;

		Bitmap target = Bitmap.createBitmap(source, left, top, w, h);

		return target;
	}

	public Bitmap scale(Bitmap source, int targetX, int targetY) {
		// Filtering is off, so pixels are sampled without smoothing.
		Bitmap target = Bitmap.createScaledBitmap(source, targetX, targetY, false);

		return target;
	}

	public Bitmap scaleAndCrop(Bitmap source, int targetX, int targetY, int left, int top, int right,
			int bottom) {

		Bitmap scaled = Bitmap.createScaledBitmap(source, targetX, targetY, false);
		// Margins apply to the scaled size, so they must be smaller than targetX and targetY, not
		// the source size.
		Bitmap target = crop(scaled, left, top, right, bottom);
		return target;
	}

	public Bitmap scaleAndCrop(Bitmap source, ScaleCropParams params) {

		Bitmap scaled = Bitmap.createScaledBitmap(source, params.scaleX, params.scaleY, false);
		Bitmap target = crop(scaled, params.cutLeft, params.cutTop, params.cutRight, params.cutBottom);
		return target;
	}

	public Bitmap cropAndScale(Bitmap source, int left, int top, int right, int bottom, int targetX,
			int targetY) {
		// Here the margins apply to the source size, and the trimmed bitmap is then stretched to
		// exactly targetX by targetY.
		Bitmap target = Bitmap.createScaledBitmap(crop(source, left, top, right, bottom), targetX, targetY,
				false);

		return target;
	}

}
