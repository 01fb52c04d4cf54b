/*
 * An unbound service that only asks to be kept: START_STICKY has the system recreate it after its
 * process is killed.
 */
package net.brarofen.tteventmachine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the process alive while the main screen is open (before API 26).
 */
public class DummyService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// null: binding is not supported.
		return null;
	}
}
