package com.talnemex.utils.lifecycle

import android.app.Application

/** Registers activity lifecycle callbacks with the application. */
object ApplicationLifecycle {
    fun register(application: Application, callbacks: Application.ActivityLifecycleCallbacks) {
        application.registerActivityLifecycleCallbacks(callbacks)
    }
}
