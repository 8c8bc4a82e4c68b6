/*
 * Boolean preference keyed curl_log_enabled, built with true only when the application is flagged
 * debuggable.
 */
package com.talnemex.utils

import android.content.pm.ApplicationInfo
import com.talnemex.app.TvApplication

object CurlLogSetting : BooleanPreference("curl_log_enabled", TvApplication.instance.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
