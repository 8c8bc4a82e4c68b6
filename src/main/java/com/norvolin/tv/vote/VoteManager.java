/*
 * A singleton created on first use that forwards launch, watch and shown events to the VoteState
 * installed by setState. It ignores all of them while no state is installed. It also serves as the
 * state's notifier, turning a show request into a local broadcast. applyVoteSettings replaces the
 * thresholds and tracks a settings revision in a preference.
 */
package com.norvolin.tv.vote;

import android.content.Intent;

import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.utils.DebugLog;

import app.android.preferences.Preference;

public class VoteManager
  implements VoteNotificationListener
{
  private VoteState voteState;
  private static VoteManager instance;
  /**
   * Kept apart from VoteState, so resetCounters never clears it.
   */
  private static final Preference lastUsedRevision = new Preference("pref_last_used_revision_to_vote");
  
  private VoteManager() {}
  
  public static VoteManager getInstance()
  {
    if (instance == null) {
      instance = new VoteManager();
    }
    return instance;
  }
  
  @Override
  public void showNotification()
  {
    // No broadcast is sent before setState, even if this is called directly.
    if (this.voteState != null) {
      TvLocalBroadcastManager.get().sendBroadcast(new Intent("UserVoteHelper.action_show_vote_for_us"));
    }
  }
  
  public void applyVoteSettings(int revision, int requiredLaunchCount, int requiredWatchCount, int watchSecondsToCount, int watchSecondsToNotify, boolean wifiRequired)
  {
    if (this.voteState != null)
    {
      // The thresholds are overwritten on every call, whatever the revision.
      this.voteState.setRequiredLaunchCount(requiredLaunchCount);
      this.voteState.setRequiredWatchCount(requiredWatchCount);
      
      this.voteState.setWatchSecondsToCount(watchSecondsToCount);
      this.voteState.setWatchSecondsToNotify(watchSecondsToNotify);
      this.voteState.setWifiRequiredToNotify(wifiRequired);
      
      // a newer settings revision starts the counters over
      if (((Integer)lastUsedRevision.getValue()).intValue() < revision)
      {
        // Example: with 3 stored, revision 3 keeps the counters, while revision 4 stores 4 and
        // resets them. A lower revision only updates the thresholds.
        lastUsedRevision.setValue(Integer.valueOf(revision));
        this.voteState.resetCounters();
      }
    }
  }
  
  public void setState(VoteState voteState)
  {
    this.voteState = voteState;
    // Links the state back here so VoteState.showVoteNotification reaches showNotification; the
    // state passed in must not be null.
    voteState.setVoteNotifier(this);
  }
  
  public void onAppLaunched()
  {
    if (this.voteState != null)
    {
      DebugLog.debug(this, "onAppLaunched");
      this.voteState.onAppLaunched();
    }
  }
  
  public void markVoteShown()
  {
    if (this.voteState != null) {
      this.voteState.markVoteShown();
    }
  }
  
  public void onWatchComplete(VoteWatchCondition watchCondition)
  {
    if (this.voteState != null)
    {
      DebugLog.debugValues(this, "onWatchComplete:", watchCondition);
      this.voteState.onWatchComplete(watchCondition);
    }
  }
}
