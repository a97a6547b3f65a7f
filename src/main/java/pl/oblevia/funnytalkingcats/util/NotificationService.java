/*
 * Each start posts one notification whose text cycles through the string resources message1 to
 * message7. The position in the cycle is kept in the default SharedPreferences under KEY_COUNT, so
 * it survives between runs, such as the daily starts scheduled by BootReceiver. Tapping the
 * notification opens LauncherActivity and dismisses it.
 */
package pl.oblevia.funnytalkingcats.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.application.LauncherActivity;

public class NotificationService extends IntentService {
	public static final String KEY_COUNT = "notificationCount";
	private int currentCount;
	/**
	 * Length of the cycle; string resources message1 through message7 must exist.
	 */
	int maxValue = 7;

	public NotificationService() {
		super("NotificationService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This describes what will happen when service is triggered
		Log.d(this.getClass().getSimpleName(), "I've been launched!");
		showNotification();
	}

	private void showNotification() {
		SharedPreferences values = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		currentCount = values.getInt(KEY_COUNT, 0);
		// cycle through message1..messageN
		int count = (currentCount % maxValue) + 1;
		String message = getStringResourceByName(getApplicationContext(),
				"message" + count);
		
		SharedPreferences.Editor editor = values.edit();
		
		// The index just shown is stored, so the next run moves on to the following message.
		editor.putInt(KEY_COUNT, count);
		editor.commit();
		
		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getBaseContext(),LauncherActivity.class), 0);
		
		int icon = R.drawable.ic_launcher;

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getBaseContext()).setSmallIcon(icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		mBuilder.setAutoCancel(true);
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		int notificationId = 1;
		// A fixed ID means each new notification replaces the previous one instead of stacking.
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	private String getStringResourceByName(Context context, String aString) {
		String packageName = context.getPackageName();
		// getIdentifier returns 0 when no string of that name exists, and getString rejects 0.
		int resId = context.getResources().getIdentifier(aString, "string",
				packageName);
		return context.getString(resId);
	}

}
