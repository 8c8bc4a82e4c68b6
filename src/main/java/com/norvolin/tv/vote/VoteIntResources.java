/*
 * Holds the integer resource ids that LibraryInit reads as defaults for the vote thresholds.
 */
package com.norvolin.tv.vote;

public final class VoteIntResources
{
  public static final int watchSecondsToCountId = 2131427371;
  public static final int watchSecondsToNotifyId = 2131427372;
  public static final int requiredLaunchCountId = 2131427390;
  public static final int requiredWatchCountId = 2131427391;
}
