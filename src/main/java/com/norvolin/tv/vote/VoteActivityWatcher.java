/*
 * Counts app launches for voting: one on each entry to the foreground, plus one at creation if the
 * app is not yet in the foreground. If it is already in the foreground at creation, nothing is
 * counted until the next entry.
 */
package com.norvolin.tv.vote;

import android.app.Activity;

import com.talnemex.utils.lifecycle.ActivityTracker;

public class VoteActivityWatcher
  extends ActivityTracker.LifecycleListener
{
  public VoteActivityWatcher()
  {
    if (!ActivityTracker.getInstance().isInForeground()) {
      VoteManager.getInstance().onAppLaunched();
    }
  }
  
  @Override
  public void onEnteredForeground(Activity activity)
  {
    VoteManager.getInstance().onAppLaunched();
  }
}
