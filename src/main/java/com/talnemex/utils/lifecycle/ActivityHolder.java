package com.talnemex.utils.lifecycle;

import android.app.Activity;

/**
 * The activity the app is showing now (as {@link ActivityTracker} follows it), under each name the
 * code asks for it by; null when there is none.
 */
public final class ActivityHolder {
  private ActivityHolder() {}

  public static Activity getActivity() {
    return ActivityTracker.getInstance().getCurrentActivity();
  }

  public static Activity get() { return getActivity(); }

  public static Activity current() { return getActivity(); }

  public static Activity getCurrent() { return getActivity(); }

  public static Activity currentActivity() { return getActivity(); }

  public static Activity getCurrentActivity() { return getActivity(); }
}
