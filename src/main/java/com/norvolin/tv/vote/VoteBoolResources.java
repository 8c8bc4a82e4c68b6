/*
 * Holds the boolean resource id that LibraryInit reads to switch voting on.
 */
package com.norvolin.tv.vote;

public final class VoteBoolResources
{
  public static final int voteEnabled = 2131034146;
}
