/*
 * Sets up vote tracking when a broadcast arrives, but only if a boolean resource turns it on. It
 * builds a VoteState over stored preferences, takes the default thresholds from integer resources,
 * and clears the counters when the app version code has changed. It then hands the state to the
 * VoteManager singleton. Only after that does it register the launch watcher and a console command
 * named vote that drops the thresholds to zero.
 */
package com.norvolin.tv.vote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.talnemex.libapplication.utils.AppVersions;
import com.talnemex.tools.dev.console.ConsoleCommands;
import com.talnemex.tools.dev.console.rcu.Command;
import com.talnemex.utils.lifecycle.ActivityTracker;
import app.android.preferences.BooleanPreference;
import app.android.preferences.Preference;
import app.android.preferences.ValuePreference;

public class LibraryInit
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    Resources resources = context.getResources();
    if (resources.getBoolean(VoteBoolResources.voteEnabled))
    {
      final VoteState voteState = new VoteState();
      voteState.setLaunchCount(new Preference("pref_launch_count"));
      voteState.setWatchCount(new Preference("pref_watch_count"));
      voteState.setVoteShown(new BooleanPreference("pref_vote_shown"));
      
      voteState.setRequiredLaunchCount(new Preference("pref_required_launch_count", Integer.valueOf(resources.getInteger(VoteIntResources.requiredLaunchCountId))));
      
      voteState.setRequiredWatchCount(new Preference("pref_required_watch_count", Integer.valueOf(resources.getInteger(VoteIntResources.requiredWatchCountId))));
      
      voteState.setWatchSecondsToCount(new Preference("pref_watch_seconds_to_count", Integer.valueOf(resources.getInteger(VoteIntResources.watchSecondsToCountId))));
      
      voteState.setWatchSecondsToNotify(new Preference("pref_watch_seconds_to_notify", Integer.valueOf(resources.getInteger(VoteIntResources.watchSecondsToNotifyId))));
      
      // The Wi-Fi requirement defaults to true; unlike the other settings, it has no resource.
      voteState.setWifiRequiredToNotify(new BooleanPreference("pref_is_wifi_required_to_notify", true));
      
      // counters start over after an app update
      ValuePreference<Integer> lastVersionPref = new Preference("pref_last_version");
      int currentVersion = AppVersions.getVersionCode(context);
      // Any mismatch, a downgrade included, clears the launch count, the watch count and the shown
      // flag. The thresholds are kept, so after an update the prompt can be asked for again.
      if (((Integer)lastVersionPref.getValue()).intValue() != currentVersion)
      {
        voteState.resetCounters();
        lastVersionPref.setValue(Integer.valueOf(currentVersion));
      }
      // The state must be installed before the watcher is created. The watcher's constructor may
      // count a launch, and VoteManager drops calls made while it has no state.
      VoteManager.getInstance().setState(voteState);
      ActivityTracker.getInstance().addListener(new VoteActivityWatcher());
      
      // The command ignores its parameter. It clears the shown flag and zeroes both required
      // counts and the notify seconds. The next watch that passes isVoteConditionMet with 0
      // seconds can then show the prompt. watchSecondsToCount is left unchanged.
      ConsoleCommands.getInstance().register("vote", new Command()
      {
        @Override
        public void run(String param)
        {
          voteState.resetCounters();
          voteState.setRequiredWatchCount(0);
          voteState.setRequiredLaunchCount(0);
          voteState.setWatchSecondsToNotify(0);
        }
      });
    }
  }
}
