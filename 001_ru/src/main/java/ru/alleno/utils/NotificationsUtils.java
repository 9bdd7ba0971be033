package ru.alleno.utils;

import android.content.Context;
import android.os.Vibrator;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Уведомления и вибрация.
 */
public class NotificationsUtils {
	private static final long VIBRATE_MS = 300;

	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator())
			vibrator.vibrate(VIBRATE_MS);
	}

	public static boolean isNotificationEnabled(Context context) {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}
}
