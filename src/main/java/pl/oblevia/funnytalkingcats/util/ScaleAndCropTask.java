/*
 * Background task that rebuilds the app's private image cache. It first deletes every file in the
 * private files directory. Then, for each asset named in Consts.filesToScaleAndCrop, it decodes
 * the image and scales and crops it with parameters chosen for the device's resolution. It writes
 * each result back under a name with a leading underscore and reports percent progress after every
 * file. Progress, completion and errors are passed to the bound context, which must be a
 * LauncherActivity.
 */
package pl.oblevia.funnytalkingcats.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.oblevia.funnytalkingcats.application.LauncherActivity;
import pl.oblevia.funnytalkingcats.conf.Consts;

public class ScaleAndCropTask extends IgnitedAsyncTask<Context, Void, Integer, Boolean> {

	/**
	 * Set at the start of run so the helper methods can open assets and private files.
	 */
	Context context;

	@Override
	protected Boolean run(Void... params) throws Exception {
		try {
			context = getContext();
			prepareImagesCache();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrowing makes the task report through onError instead of returning true.
			throw e;
		}
		return true;
	}

	@Override
	protected void onCompleted(Context context, Boolean result) {
		// Any Activity context is cast to LauncherActivity, so the task must be bound to one.
		if (context instanceof Activity) {
			((LauncherActivity) context).scaleAndCropFinished(result);
		}
	}

	@Override
	protected void onError(Context context, Exception error) {
		error.printStackTrace();
		if (context instanceof Activity) {
			((LauncherActivity) context).scaleAndCropError(error.getMessage());
		}
	}

	@Override
	protected void onProgress(Context context, Integer... progress) {
		super.onProgress(context, progress);
		if (context instanceof Activity) {
			((LauncherActivity) context).scaleAndCropProgress(progress[0]);
		}
	}

	private void prepareFrames() throws IOException {
		Point resPoint = Consts.getResSizePoint(context);
		// Scale size and margins are looked up in Consts.resizeConsts by the point Consts computes
		// for this device's resolution.
		ScaleCropParams scaleCropParams = Consts.resizeConsts.get(resPoint);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		for (int i = 0; i < Consts.filesToScaleAndCrop.size(); i++) {

			String frame = Consts.filesToScaleAndCrop.get(i);

			InputStream input = context.getAssets().open(frame);
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, bounds);
			input.close();

			Bitmap resized = ScaleCropImage.getInstance().scaleAndCrop(bitmap, scaleCropParams);

			// Example: asset cat.png is written as _cat.png in private storage.
			FileOutputStream fos = context.openFileOutput("_" + frame, Context.MODE_PRIVATE);

			// The extension picks the format; anything but jpg becomes PNG, for which the quality
			// value 90 has no effect because PNG is lossless.
			if (getFileExt(frame).equalsIgnoreCase("jpg")) {
				resized.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			} else {
				resized.compress(Bitmap.CompressFormat.PNG, 90, fos);
			}
			fos.close();
			// Example: with 8 files, finishing the third gives 300 / 8 = 37 by integer division,
			// and the last file always gives 100.
			int percent = ((i + 1) * 100) / Consts.filesToScaleAndCrop.size();
			onProgressUpdate(percent);
		}
	}

	private void prepareImagesCache() throws IOException {
		// Clearing comes first, so a failure partway leaves only the frames written up to that
		// point.
		removeAllFiles();
		prepareFrames();
	}

	private void removeAllFiles() {
		String[] files = context.fileList();
		for (int i = 0; i < files.length; i++) {
			String filename = files[i];
			File f = new File(context.getFilesDir(), filename);
			// Only plain files are deleted; subdirectories are left in place.
			if (f.isFile()) {
				f.delete();
			}
		}
	}

	public String getFileExt(String fileName) {
		// Returns the text after the last dot; a name without a dot returns whole, because
		// lastIndexOf gives -1.
		String ext = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
		return ext;
	}
}
