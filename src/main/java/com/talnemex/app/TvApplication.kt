package com.talnemex.app

import android.content.Context
import app.locale.LocaleManager
import app.mockserver.MockServerLauncher
import com.talnemex.libapplication.BaseApplication

/**
 * The app's Application: [BaseApplication] runs the init receivers in the main process; the
 * companion and the nested holders are the ways the code reaches the application context.
 */
open class TvApplication : BaseApplication() {

    override fun onCreate() {
        // The backend stand-in, where it is built in, serves the app on this machine; it binds
        // its port at once, so the init's first requests wait for it.
        MockServerLauncher.start()
        super.onCreate()
    }

    /** The application context, under each name the code asks for it by. */
    object AppContextWrapper {
        val context: Context
            @JvmName("context") get() = instance

        fun get(): TvApplication = instance
        fun getContext(): Context = instance
        fun getInstance(): TvApplication = instance
        fun instance(): TvApplication = instance
        fun getAppContext(): Context = instance

        /** An activity's base context in the language the user chose. */
        fun wrap(base: Context): Context = LocaleManager.wrapContext(base)
    }

    object AppContextHolder {
        fun get(): TvApplication = instance
    }

    companion object {
        val instance: TvApplication
            @JvmName("instanceValue") get() = BaseApplication.instance as TvApplication

        fun instance(): TvApplication = instance
        fun getInstance(): TvApplication = instance
        fun application(): TvApplication = instance

        val appContext: Context get() = instance
        val context: Context get() = instance
    }
}
