/*
 * The foreground variant. On each start it makes sure its notification channel exists, posts a
 * low-importance notification and moves itself into the foreground. START_STICKY then asks the
 * system to recreate it if its process is killed.
 */
package net.brarofen.tteventmachine;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while the main screen is open, as a foreground service (API 26 on).
 */
@SuppressLint("NewApi")
public class DummyService3 extends Service {
	private static final String CHANNEL_ID = "dummy";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Registering an id that already exists creates no second channel, so this can run on
		// every start.
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);

		Notification notification = new Notification.Builder(this, CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_notification)
			.setContentTitle(getString(R.string.app_name))
			.setContentText("起動中")
			.build();
		// The id must not be 0. startForeground keeps this notification shown while the service
		// stays in the foreground.
		startForeground(1, notification);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
