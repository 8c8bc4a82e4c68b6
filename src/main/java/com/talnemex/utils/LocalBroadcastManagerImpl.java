package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import b.o.a.a;

/**
 * A process-wide singleton that forwards every call to the object obtained from a.b.
 */
public class LocalBroadcastManagerImpl extends TvLocalBroadcastManager {
	private static final Object lock = new Object();
	/**
	 * This is separate from TvLocalBroadcastManager's own instance, and getInstance never calls
	 * init.
	 */
	private static TvLocalBroadcastManager instance2;
	private a manager;

	private LocalBroadcastManagerImpl(Context applicationContext) {
		manager = a.b(applicationContext);
	}

	public static TvLocalBroadcastManager getInstance(Context context) {
		synchronized (lock) {
			if (instance2 == null) {
				// The application context is kept so the singleton never holds the caller's
				// activity.
				instance2 = new LocalBroadcastManagerImpl(context.getApplicationContext());
			}
			return instance2;
		}
	}

	@Override
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		manager.c(receiver, filter);
	}

	@Override
	public void registerReceiverWithFlags(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		// Flags are ignored. This behaves exactly like registerReceiver.
		registerReceiver(receiver, filter);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		manager.e(receiver);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		manager.d(intent);
	}
}
