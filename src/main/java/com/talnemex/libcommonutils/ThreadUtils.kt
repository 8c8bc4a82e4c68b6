package com.talnemex.libcommonutils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs work on the main thread (at once when already there, else posted) or on a background pool.
 */
object ThreadUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val background: ExecutorService by lazy { Executors.newCachedThreadPool() }

    fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /** Runs [task] now when called on the main thread, otherwise posts it there. */
    @JvmStatic
    fun runOnMainThread(task: () -> Unit) {
        if (isMainThread()) task() else mainHandler.post(task)
    }

    @JvmStatic
    fun runOnMain(task: () -> Unit) = runOnMainThread(task)

    @JvmStatic
    fun runOnUiThread(task: () -> Unit) = runOnMainThread(task)

    @JvmStatic
    fun runOnUi(task: () -> Unit) = runOnMainThread(task)

    /** Always posts [task] to the main thread, even when called there. */
    @JvmStatic
    fun post(task: () -> Unit) {
        mainHandler.post(task)
    }

    @JvmStatic
    fun runOnMainAsync(task: () -> Unit) = post(task)

    /** Posts [task] to the main thread after [delay] in [unit]. */
    @JvmStatic
    fun runDelayed(task: () -> Unit, unit: TimeUnit, delay: Long) {
        mainHandler.postDelayed(task, unit.toMillis(delay))
    }

    @JvmStatic
    fun runOnBackground(task: () -> Unit) {
        background.execute(task)
    }
}
