package com.norvolin.tv.vote;

/**
 * Told when the vote offer is due.
 */
public interface VoteNotificationListener
{
  void showNotification();
}
