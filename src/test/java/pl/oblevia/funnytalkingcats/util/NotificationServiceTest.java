/*
 * Checks the daily notification path end to end. A boot broadcast must leave a repeating one-day
 * alarm aimed at NotificationService. Each run of that service must post notification 1, with the
 * app name as title and the next message in turn. The two runs must go in this order, since the
 * first is expected to show message1 and the second message2, and the notification must open
 * LauncherActivity.
 */
package pl.oblevia.funnytalkingcats.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import pl.oblevia.funnytalkingcats.R;
import pl.oblevia.funnytalkingcats.application.LauncherActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

	@Test
	public void bootSchedulesADailyNotificationWithTheMessagesInTurn() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Robolectric delivers the broadcast through the paused main looper, so the looper is
		// idled here before the alarm is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(NotificationService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		NotificationService service = Robolectric.buildIntentService(NotificationService.class).create().get();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// The service is only created, not started, and a null intent is passed, so this path has
		// to work without reading an intent.
		service.onHandleIntent(null);
		// Both runs post under id 1, so the second replaces the first in the shadow manager; this
		// is why the same id is read twice.
		Notification first = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.app_name), first.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.message1), first.extras.getString(Notification.EXTRA_TEXT));
		service.onHandleIntent(null);
		Notification second = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.message2), second.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(LauncherActivity.class.getName(), shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
