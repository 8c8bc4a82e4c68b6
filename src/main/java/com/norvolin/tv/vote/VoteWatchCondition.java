package com.norvolin.tv.vote;

/**
 * A finished playback, asked whether it counts as a watch and whether it may trigger the vote offer.
 */
public interface VoteWatchCondition
{
  boolean isWatchThresholdMet(int seconds);

  boolean isVoteConditionMet(boolean isWifiRequired, int seconds);
}
