/*
 * Watches the orientation sensor and calls OrientationUnlocker once the device is held near a
 * target orientation. The constructor fixes naturalPortrait from the rotation and configuration at
 * creation time. lockOrientation and startOrientationTracking both enable one reused
 * OrientationDetector and differ only in the landscape flag, which shifts readings by 90 degrees.
 * A reading close enough to the target makes the detector disable itself, which clears enabled and
 * unlocks.
 */
package com.talnemex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationLock {
	private final Activity activity;
	private final OrientationUnlocker unlocker;
	private boolean naturalPortrait;
	private OrientationDetector listener;
	private boolean landscape;
	private boolean enabled;

	public OrientationLock(Activity activity, OrientationUnlocker unlocker) {
		this.activity = activity;
		this.unlocker = unlocker;
		WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Configuration config = activity.getResources().getConfiguration();
		// Example: rotation 0 with a portrait configuration gives true != true, so naturalPortrait
		// is false.
		final int rotation = windowManager.getDefaultDisplay().getRotation();

		// Are we in portrait?
		final boolean isConfigPortrait =
				config.orientation == Configuration.ORIENTATION_PORTRAIT;

		// Compute apparent natural orientation.
		// We use rotation 0 and 2 to decide whether nat orientation is reported landscape
		final boolean isReportedAsNaturalPortrait = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);

		// Note if the current orientation differs from the one reported as natural
		this.naturalPortrait = (isReportedAsNaturalPortrait != isConfigPortrait);
	}

	private void enableListener(boolean landscape) {
		enabled = true;
		this.landscape = landscape;
		if (listener == null) {
			listener = new OrientationDetector(activity);
		}
		listener.enable();
	}

	private void unlockOrientation() {
		enabled = false;
		unlocker.unlock();
	}

	/**
	 * When a listener exists, unlock runs twice, here and again from the detector's disable(), so
	 * the unlocker must accept repeated calls.
	 */
	public void stop() {
		unlockOrientation();
		if (listener != null)
			listener.disable();
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void lockOrientation() {
		enableListener(true);
	}

	public void startOrientationTracking() {
		enableListener(false);
	}

	public interface OrientationUnlocker {
		void unlock();
	}

	private final class OrientationDetector extends OrientationEventListener {
		public OrientationDetector(Context context) {
			super(context);
		}

		@Override
		public void disable() {
			super.disable();
			unlockOrientation();
		}

		@Override
		public void onOrientationChanged(int rotation) {
			if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) return;

			// Example with naturalPortrait false and landscape true: a reading of 270 becomes 360
			// and folds to 180, which unlocks; a reading of 0 becomes 90, which does not.
			if (naturalPortrait != landscape) {
				rotation += 90;
			}

			while (rotation > 180) rotation -= 180;
			while (rotation < 0) rotation += 180;

			// After folding, the value lies in 0..180, so readings below 10 or above 170 unlock.
			if (rotation < 10 || (180 - rotation) < 10) {
				disable();
			}
		}
	}
}
