/*
 * Application base that stores itself in a static instance, gives WebView a data directory per
 * process, and starts the local broadcast logger. In the process whose suffix is Main, it also
 * delivers an init intent by calling a new receiver's onReceive directly and synchronously.
 */
package com.talnemex.libapplication

import android.app.Application
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.WebView
import com.talnemex.libapplication.process.ProcessNameHelper
import com.talnemex.utils.LocalBroadcastManagerImpl
import com.talnemex.utils.TvLocalBroadcastManager

abstract class BaseApplication : Application() {
    /**
     * Assigned at construction, so instance can be read before onCreate runs; reading it before
     * any instance is constructed throws.
     */
    init {
        instance = this
    }

    protected fun releaseLogger() {
        TvLocalBroadcastManager.reset()
    }

    protected fun sendInitIntent() {
        if (ProcessNameHelper.isMainProcess(this)) {
            val intent = Intent("com.talnemex.tv.intent_init")
            val receiver = MultipleBroadcastReceiver()
            receiver.onReceive(this, intent)
        }
    }

    protected fun initLogger() {
        TvLocalBroadcastManager.init(LocalBroadcastManagerImpl.getInstance(this))
    }

    override fun onCreate() {
        val suffix = ProcessNameHelper.getProcessSuffix(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, WebView needs a separate data directory in each process; the default
            // process has no suffix and keeps the default directory.
            if (!TextUtils.isEmpty(suffix) && suffix != null) {
                WebView.setDataDirectorySuffix(suffix)
            }
        }
        super.onCreate()
        instance = this
        initLogger()
        sendInitIntent()
    }

    override fun onTerminate() {
        releaseLogger()
        super.onTerminate()
    }

    companion object {
        @JvmStatic
        lateinit var instance: BaseApplication
            protected set
    }
}
