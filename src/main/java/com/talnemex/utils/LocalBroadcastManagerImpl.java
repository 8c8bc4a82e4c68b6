/*
 * Implements TvLocalBroadcastManager on AndroidX LocalBroadcastManager, so broadcasts stay inside
 * the app process. getInstance lazily creates one shared instance under a lock. That instance is
 * separate from the base class holder, which is filled only by init.
 */
package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A process-wide singleton that forwards every call to LocalBroadcastManager.getInstance.
 */
public class LocalBroadcastManagerImpl extends TvLocalBroadcastManager {
	private static final Object lock = new Object();
	private static TvLocalBroadcastManager instance2;
	private LocalBroadcastManager manager;

	private LocalBroadcastManagerImpl(Context applicationContext) {
		manager = LocalBroadcastManager.getInstance(applicationContext);
	}

	public static TvLocalBroadcastManager getInstance(Context context) {
		synchronized (lock) {
			if (instance2 == null) {
				// The first caller's context decides the instance. Only its application context is
				// used, and contexts passed by later callers are ignored.
				instance2 = new LocalBroadcastManagerImpl(context.getApplicationContext());
			}
			return instance2;
		}
	}

	@Override
	public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		manager.registerReceiver(receiver, filter);
	}

	@Override
	public void registerReceiverWithFlags(BroadcastReceiver receiver, IntentFilter filter, int flags) {
		// LocalBroadcastManager has no registration flags, so flags is not used and the plain
		// registration runs.
		registerReceiver(receiver, filter);
	}

	@Override
	public void unregisterReceiver(BroadcastReceiver receiver) {
		manager.unregisterReceiver(receiver);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		manager.sendBroadcast(intent);
	}
}
