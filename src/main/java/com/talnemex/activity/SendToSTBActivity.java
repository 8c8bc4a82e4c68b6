/*
 * Receives shared content, pulls the first web link out of it and sends that link through
 * StbSession, then finishes without showing anything. Links on the WebContentLink domain are first
 * rewritten into the app's deep-link scheme. setComponentVisibility switches the enabled setting
 * of this activity's own component in the package manager.
 */
package com.talnemex.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talnemex.app.TvApplication;
import com.talnemex.smartphone.features.mediaroute.StbSession;
import com.talnemex.utils.DebugLog;
import com.talnemex.utils.WebContentLink;

import com.talnemex.smartphone.ResourceIds;

public class SendToSTBActivity
  extends AppCompatActivity
{
  private static final String TAG = SendToSTBActivity.class.getSimpleName();
  private String sharedUrl;
  
  public static String extractSharedUrl(Intent intent)
  {
    DebugLog.trace(TAG, "Intent:", intent);
    // The text extra is only used when clip data yields nothing.
    String stringExtra1 = intent.getStringExtra("android.intent.extra.TEXT");
    
    DebugLog.traceDetails(TAG, "Intent extras:", intent.getExtras());
    String suffix = null;
    String url = null;
    // clip data, when present, wins over the text extra
    if ((Build.VERSION.SDK_INT >= 16) && 
      (intent.getClipData() != null) && (intent.getClipData().getItemCount() > 0)) {
      // Only the first clip item is read, and its URI takes priority over its text.
      if (intent.getClipData().getItemAt(0).getUri() != null) {
        suffix = intent.getClipData().getItemAt(0).getUri().toString();
      } else if (intent.getClipData().getItemAt(0).getText() != null) {
        suffix = intent.getClipData().getItemAt(0).getText().toString();
      }
    }
    if (suffix != null) {
      stringExtra1 = suffix;
    }
    if (stringExtra1 != null)
    {
      // take the first link, cut off at a closing bracket or a space
      int urlStartPos = stringExtra1.indexOf("http");
      // If "http" does not appear anywhere, null is returned.
      if (urlStartPos >= 0)
      {
        url = stringExtra1.substring(urlStartPos);
        
        int posBracket = url.indexOf(")");
        if (posBracket > 0)
        {
          url = url.substring(0, posBracket);
        }
        else
        {
          int posSpace = url.indexOf(" ");
          if (posSpace > 0) {
            url = url.substring(0, posSpace);
          }
        }
      }
    }
    return url;
  }
  
  public static void setComponentVisibility(boolean visible)
  {
    DebugLog.trace(TAG, "setVisibilityState:", visible);
    try
    {
      ComponentName component = new ComponentName(TvApplication.Companion.getInstance(), SendToSTBActivity.class);
      // Any Throwable is caught and logged, so callers never see a failure.
      TvApplication.Companion.getInstance().getPackageManager().setComponentEnabledSetting(component, visible ? 1 : 2, 1);
    }
    catch (Throwable e)
    {
      DebugLog.warn(TAG, e.toString());
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Intent intent = getIntent();
    String action = intent.getAction();
    String type = intent.getType();
    this.sharedUrl = null;
    
    // Other actions, or a SEND with no type, send nothing.
    if (("android.intent.action.SEND".equals(action)) && (type != null))
    {
      this.sharedUrl = extractSharedUrl(intent);
      DebugLog.trace(TAG, "Uri:", "" + this.sharedUrl);
      if (this.sharedUrl != null)
      {
        // links to the web site are turned into app links
        int startIndex = this.sharedUrl.indexOf(WebContentLink.INSTANCE.getDomain());
        if (startIndex >= 0) {
          this.sharedUrl = (TvApplication.Companion.getInstance().getString(ResourceIds.deepLinkScheme) + ":/" + this.sharedUrl
            .substring(startIndex + WebContentLink.INSTANCE.getDomain().length()));
        }
        StbSession.Companion.sendUrl(this.sharedUrl);
      }
    }
    // super.onCreate runs after the link is sent, and finish follows at once, so no screen is
    // shown.
    super.onCreate(savedInstanceState);
    finish();
  }
}
