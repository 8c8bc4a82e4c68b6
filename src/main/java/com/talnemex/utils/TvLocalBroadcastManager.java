/*
 * Holds one process-wide TvLocalBroadcastManager, which must be installed with init before get is
 * used. Until then get throws and peek returns null. A second init throws unless reset clears the
 * holder first.
 */
package com.talnemex.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class TvLocalBroadcastManager {
	private static TvLocalBroadcastManager instance;

	/**
	 * After reset, get throws again until the next init.
	 */
	public static void reset() {
		instance = null;
	}

	public static TvLocalBroadcastManager get() {
		if (instance == null) {
			throw new IllegalStateException("TvLocalBroadcastManager not initialized!");
		}
		return peek();
	}

	public static TvLocalBroadcastManager peek() {
		return instance;
	}

	public static void init(TvLocalBroadcastManager newInstance) {
		if (instance != null) {
			throw new IllegalStateException("TvLocalBroadcastManager already initialized");
		}
		instance = newInstance;
	}

	abstract public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

	abstract public void registerReceiverWithFlags(BroadcastReceiver receiver, IntentFilter filter, int flags);

	abstract public void unregisterReceiver(BroadcastReceiver receiver);

	abstract public void sendBroadcast(Intent intent);
}
