package com.talnemex.app

import android.app.ActivityManager
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Process
import androidx.mediarouter.media.MediaRouter
import com.talnemex.host.Host
import com.talnemex.libhud.HudManager
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The host's part under Robolectric: Android runs the app in the process its manifest names
 * (":Main"), which Robolectric doesn't; this puts that process name in place before the app starts.
 * Android also creates a service when it is bound and hands its binder to the connection;
 * Robolectric hands what it was given, so each service of the manifest is given here, created
 * when first bound. Each test is a new process: state that a process starts without is dropped.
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
        // A new process has no media router yet: the one an earlier test's app made is dropped.
        MediaRouter::class.java.getDeclaredField("sGlobal").apply { isAccessible = true }.set(null, null)
        // A new process has loaded no config yet: the one an earlier test's app loaded is dropped.
        com.talnemex.utils.ConfigLoader::class.java.getDeclaredField("cachedConfig").apply { isAccessible = true }.set(null, null)
        super.onCreate()
    }

    /** Robolectric ends the process after each test; the JVM stays, so what its activities hold on to is let go. */
    override fun onTerminate() {
        Host.current?.close()
        // The HUD's service and what it plays end with the process: the next test's app starts without them.
        HudManager.closeHudAndReleasePlayer()
        HudManager.setService(null)
        super.onTerminate()
    }

        override fun bindService(service: Intent, conn: android.content.ServiceConnection, flags: Int): Boolean {
        val name = service.component
        if (name != null && name.packageName == packageName) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(name.className) as Class<out Service>
            val binder = Robolectric.buildService(type, service).create().get().onBind(service)
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(service, ComponentName(this, type), binder)
        }
        return super.bindService(service, conn, flags)
    }
}
