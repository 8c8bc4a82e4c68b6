/*
 * Holds one int resource id constant within the push package.
 */
package com.norvolin.tv.push.v2.interfaces;

public final class PushStringResourceIds
{
  public static final int APP_NAME_RES_ID = 2131821597;
}
