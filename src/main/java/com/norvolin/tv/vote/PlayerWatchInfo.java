/*
 * Describes one finished watch so VoteState can decide whether it counts toward the watch total
 * and whether it may trigger the vote prompt. The setters record watched seconds, buffering
 * seconds, player type, whether the user stopped it and whether a stable Wi-Fi connection was
 * used. The second interface check adds buffering and Wi-Fi limits to the first.
 */
package com.norvolin.tv.vote;

public final class PlayerWatchInfo
  implements VoteWatchCondition
{
  private long mWatchSeconds;
  private long mBufferingSeconds;
  private int mPlayerType;
  private boolean mStoppedByUser;
  private boolean mStableWifiConnectionUsed;
  
  private boolean isBufferingWithinLimit()
  {
    // Up to 10 buffering seconds passes; 11 fails.
    return this.mBufferingSeconds <= 10L;
  }
  
  private boolean isStableWifiOk(boolean isWifiRequired)
  {
    // When Wi-Fi is not required, this passes whatever the connection flag says.
    return (!isWifiRequired) || (this.mStableWifiConnectionUsed);
  }
  
  private boolean hasWatchedSeconds(int seconds)
  {
    return this.mWatchSeconds >= seconds;
  }
  
  @Override
  public boolean isWatchThresholdMet(int seconds)
  {
    // A fresh instance fails this check, because player type 0 is not supported and mStoppedByUser
    // starts false.
    return (isPlayerTypeSupported()) && (this.mStoppedByUser) && (hasWatchedSeconds(seconds));
  }
  
  @Override
  public boolean isVoteConditionMet(boolean isWifiRequired, int seconds)
  {
    // Example: 300 watched, 12 buffering, type 2, stopped by user. With 240 seconds the watch
    // passes isWatchThresholdMet, yet this check fails because 12 exceeds 10.
    return (isPlayerTypeSupported()) && (this.mStoppedByUser) && (hasWatchedSeconds(seconds)) && (isBufferingWithinLimit()) && (isStableWifiOk(isWifiRequired));
  }
  
  public boolean isPlayerTypeSupported()
  {
    return (this.mPlayerType == 2) || (this.mPlayerType == 3);
  }
  
  public void setBufferingSeconds(long bufferingSeconds)
  {
    this.mBufferingSeconds = bufferingSeconds;
  }
  
  public void setPlayerType(int type)
  {
    this.mPlayerType = type;
  }
  
  public void setStableWifiConnectionUsed(boolean stableWifiConnectionUsed)
  {
    this.mStableWifiConnectionUsed = stableWifiConnectionUsed;
  }
  
  public void setStoppedByUser(boolean stoppedByUser)
  {
    this.mStoppedByUser = stoppedByUser;
  }
  
  public void setWatchSeconds(long watchSeconds)
  {
    this.mWatchSeconds = watchSeconds;
  }
  
  @Override
  public String toString()
  {
    return "PlayerWatchInfo{mWatchSeconds=" + this.mWatchSeconds + ", mBufferingSeconds=" + this.mBufferingSeconds + ", mPlayerType=" + this.mPlayerType + ", mStoppedByUser=" + this.mStoppedByUser + ", mStableWifiConnectionUsed=" + this.mStableWifiConnectionUsed + '}';
  }
}
