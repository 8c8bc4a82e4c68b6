/*
 * Holds one int resource id constant within the push package.
 */
package com.norvolin.tv.push.v2.interfaces;

public final class PushIconResourceIds
{
  public static final int PUSH_DEFAULT_ICON_WHITE_RES_ID = 2131231358;
}
