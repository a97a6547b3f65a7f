/*
 * On receiving a broadcast, registers a repeating alarm that starts NotificationService about once
 * a day.
 */
package pl.oblevia.funnytalkingcats.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// RTC does not wake the device, and inexact repeating lets the system batch the alarm; the
		// first run comes one day after now, then one day apart.
		PendingIntent service = PendingIntent.getService(context, 0, new Intent(context, NotificationService.class), 0);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, service);
	}
}
