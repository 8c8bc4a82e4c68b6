/*
 * Holds one int resource id constant within the push package.
 */
package com.norvolin.tv.push.v2.interfaces;

public final class PushResourceIds
{
  public static final int CHANNEL_IDENTIFIER = 2131100007;
}
