/*
 * Shows a horizontal progress dialog that cannot be cancelled while ScaleAndCropTask prepares the
 * frames, then waits for the task to report through the three public callbacks. When the task
 * finishes, the activity marks the first run as done, opens the main screen and closes itself. On
 * an error it only closes the dialog and shows the message, so the activity stays open and the
 * first-run flag keeps its value.
 */
package pl.oblevia.funnytalkingcats.application;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.util.ScaleAndCropTask;

/** Scales and crops the frames to the screen, then opens the main screen. */
public class LauncherActivity extends Activity {
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(getString(R.string.app_files_scaleandcrop_pending));
		progressDialog.setCancelable(false);
		progressDialog.show();

		ScaleAndCropTask task = new ScaleAndCropTask();
		// The task is connected before execute, so the activity is known to it before any work
		// starts.
		task.connect(this);
		task.execute();
	}

	// called from the task's background thread
	public void scaleAndCropProgress(final int percent) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Updating the dialog must happen on the UI thread, so each progress value is
				// posted there.
				progressDialog.setProgress(percent);
			}
		});
	}

	public void scaleAndCropFinished(boolean success) {
		// the wallpaper engine reads this key
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("FIRSTRUN", false).commit();
		// The dialog is dismissed before finish so that it does not outlive the activity's window.
		progressDialog.dismiss();
		startActivity(new Intent(this, FunnyTalkingCatsActivity.class));
		finish();
	}

	public void scaleAndCropError(String message) {
		// The activity is not finished here, so the user stays on the launcher with the message.
		progressDialog.dismiss();
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
