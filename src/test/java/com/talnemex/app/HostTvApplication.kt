package com.talnemex.app

import android.app.ActivityManager
import android.os.Process
import org.robolectric.Shadows.shadowOf

/**
 * The host's part under Robolectric: Android runs the app in the process its manifest names
 * (":Main"), which Robolectric doesn't; this puts that process name in place before the app starts.
 */
class HostTvApplication : TvApplication() {
    override fun onCreate() {
        val process = ActivityManager.RunningAppProcessInfo().apply {
            processName = applicationInfo.processName
            pid = Process.myPid()
            importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
            pkgList = arrayOf(packageName)
        }
        shadowOf(getSystemService(ActivityManager::class.java)).setProcesses(listOf(process))
        super.onCreate()
    }
}
