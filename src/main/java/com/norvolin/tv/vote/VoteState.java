/*
 * Keeps the vote prompt's counters and thresholds in injected preferences and decides when to ask
 * for the prompt. Launches and counting watches raise the counters. Once both reach their required
 * values and the prompt is not marked shown, a watch that meets the stricter vote condition calls
 * the notifier. The preference objects must be set through the ValuePreference setters before the
 * int setters, the counters or onWatchComplete are used, as LibraryInit does.
 */
package com.norvolin.tv.vote;

import com.talnemex.utils.DebugLog;

import app.android.preferences.ValuePreference;

public class VoteState
{
  private ValuePreference<Integer> launchCount;
  private ValuePreference<Integer> watchCount;
  private ValuePreference<Boolean> voteShown;
  private ValuePreference<Integer> requiredWatchCount;
  private ValuePreference<Integer> requiredLaunchCount;
  private ValuePreference<Integer> watchSecondsToCount;
  private ValuePreference<Integer> watchSecondsToNotify;
  private ValuePreference<Boolean> wifiRequiredToNotify;
  private VoteNotificationListener voteNotifier;
  
  private void incrementCounter(ValuePreference<Integer> value)
  {
    value.setValue(Integer.valueOf(((Integer)value.getValue()).intValue() + 1));
  }
  
  private <T> void resetPreference(ValuePreference<T> preference)
  {
    // Null preferences are skipped; a preference that is set gets a null value rather than a
    // number.
    if (preference != null) {
      preference.setValue(null);
    }
  }
  
  public boolean shouldShowVote()
  {
    // Returns false if any preference it reads is unset. Example: 5 of 3 launches with 2 of 3
    // watches gives false until a third watch counts.
    return (this.launchCount != null) && (this.watchCount != null) && (this.voteShown != null) && (this.requiredLaunchCount != null) && (this.requiredWatchCount != null) && (!((Boolean)this.voteShown.getValue()).booleanValue()) && (((Integer)this.launchCount.getValue()).intValue() >= ((Integer)this.requiredLaunchCount.getValue()).intValue()) && (((Integer)this.watchCount.getValue()).intValue() >= ((Integer)this.requiredWatchCount.getValue()).intValue());
  }
  
  public void onAppLaunched()
  {
    incrementCounter(this.launchCount);
    if (this.launchCount != null) {
      DebugLog.debugValues(this, "onAppLaunched. count:", this.launchCount.getValue());
    }
  }
  
  public void resetCounters()
  {
    resetPreference(this.launchCount);
    resetPreference(this.watchCount);
    // The thresholds and the Wi-Fi flag are kept. Clearing voteShown lets the prompt be asked for
    // again.
    resetPreference(this.voteShown);
  }
  
  public void markVoteShown()
  {
    // Only this stops further prompts; showVoteNotification does not set the flag itself.
    this.voteShown.setValue(Boolean.valueOf(true));
  }
  
  public void onWatchComplete(VoteWatchCondition watchCondition)
  {
    // Counting comes first so that the watch reaching the required count can trigger the prompt in
    // the same call. Example: required 3, count 2; a counting watch makes it 3, and shouldShowVote
    // can then pass.
    if (watchCondition.isWatchThresholdMet(((Integer)this.watchSecondsToCount.getValue()).intValue())) {
      incrementCounter(this.watchCount);
    }
    // A watch can count yet not notify, for example with more than 10 seconds of buffering, or
    // with Wi-Fi required but not used.
    if ((shouldShowVote()) && (watchCondition.isVoteConditionMet(((Boolean)this.wifiRequiredToNotify.getValue()).booleanValue(), ((Integer)this.watchSecondsToNotify.getValue()).intValue()))) {
      showVoteNotification();
    }
    if (this.watchCount != null) {
      DebugLog.debugValues(this, "onWatchComplete. count:", this.watchCount.getValue());
    }
  }
  
  public void setLaunchCount(ValuePreference<Integer> launchCount)
  {
    this.launchCount = launchCount;
  }
  
  public void setRequiredLaunchCount(int requiredLaunchCount)
  {
    // The int setters change the stored value and need the matching preference object to be set
    // first.
    this.requiredLaunchCount.setValue(Integer.valueOf(requiredLaunchCount));
  }
  
  public void setRequiredLaunchCount(ValuePreference<Integer> requiredLaunchCount)
  {
    this.requiredLaunchCount = requiredLaunchCount;
  }
  
  public void setRequiredWatchCount(int requiredWatchCount)
  {
    this.requiredWatchCount.setValue(Integer.valueOf(requiredWatchCount));
  }
  
  public void setRequiredWatchCount(ValuePreference<Integer> requiredWatchCount)
  {
    this.requiredWatchCount = requiredWatchCount;
  }
  
  public void setVoteNotifier(VoteNotificationListener voteNotifier)
  {
    this.voteNotifier = voteNotifier;
  }
  
  public void setVoteShown(ValuePreference<Boolean> voteShown)
  {
    this.voteShown = voteShown;
  }
  
  public void setWatchCount(ValuePreference<Integer> watchCount)
  {
    this.watchCount = watchCount;
  }
  
  public void setWatchSecondsToCount(int watchSecondsToCount)
  {
    this.watchSecondsToCount.setValue(Integer.valueOf(watchSecondsToCount));
  }
  
  public void setWatchSecondsToCount(ValuePreference<Integer> watchSecondsCount)
  {
    this.watchSecondsToCount = watchSecondsCount;
  }
  
  public void setWatchSecondsToNotify(int watchSecondsToNotify)
  {
    this.watchSecondsToNotify.setValue(Integer.valueOf(watchSecondsToNotify));
  }
  
  public void setWatchSecondsToNotify(ValuePreference<Integer> watchSecondsToNotify)
  {
    this.watchSecondsToNotify = watchSecondsToNotify;
  }
  
  public void setWifiRequiredToNotify(ValuePreference<Boolean> wifiRequiredToNotify)
  {
    this.wifiRequiredToNotify = wifiRequiredToNotify;
  }
  
  public void setWifiRequiredToNotify(boolean wifiRequired)
  {
    this.wifiRequiredToNotify.setValue(Boolean.valueOf(wifiRequired));
  }
  
  public void showVoteNotification()
  {
    DebugLog.debug(this, "showVoteNotification");
    // Without a notifier, the request is only logged.
    if (this.voteNotifier != null) {
      this.voteNotifier.showNotification();
    }
  }
}
