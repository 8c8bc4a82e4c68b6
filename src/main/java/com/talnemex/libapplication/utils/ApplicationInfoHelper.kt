package com.talnemex.libapplication.utils

import android.content.Context

/** Application-wide facts about the running app. */
object ApplicationInfoHelper {

    @JvmStatic
    fun isRTL(context: Context): Boolean = AppVersions.isRtl(context)
}
