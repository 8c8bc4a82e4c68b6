/*
 * View base that receives its presenter through attachPresenter and defers presenter work until it
 * is ready. setPresenter stores the presenter and posts onViewReady to the main looper, where the
 * tasks queued by withPresenter are drained. detach clears the presenter and calls
 * onPresenterDetached once.
 */
package com.talnemex.mvp

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper

abstract class MvpView<PresenterContract> : IMvpView<PresenterContract> {

    private val handler = Handler(Looper.getMainLooper())
    protected var presenter: PresenterContract? = null
        private set
    private val pendingTasks = ArrayList<PresenterContract.() -> Unit>()

    protected val applicationContext: Context by lazy { AppInstance.getContext() }
    protected val resources: Resources by lazy { applicationContext.resources }

    protected val currentPresenter: PresenterContract? get() = presenter

    @JvmName("getPresenterContract")
    protected fun getPresenter(): PresenterContract? = presenter

    private fun notifyViewReady() {
        onViewReady()
    }

    final override fun detach() {
        if (presenter != null) {
            presenter = null
            onPresenterDetached()
        }
    }

    fun setPresenter(presenter: PresenterContract) {
        if (this.presenter != null) {
            onPresenterDetached()
        }
        this.presenter = presenter
        // onViewReady runs on a later turn of the main loop, so queued tasks run after the current
        // attach finishes; if detach clears the presenter first, they stay queued.
        handler.post { notifyViewReady() }
    }

    protected fun withPresenter(task: PresenterContract.() -> Unit) {
        presenter?.task() ?: pendingTasks.add(task)
    }

    /** Same as [withPresenter]. */
    protected fun doWhenPresenterReady(task: PresenterContract.() -> Unit) = withPresenter(task)

    /**
     * An override that skips super leaves the queued presenter tasks undrained.
     */
    protected open fun onViewReady() {
        presenter?.let { presenter -> pendingTasks.forEach { it.invoke(presenter) }
            pendingTasks.clear()
        }
    }

    protected open fun onPresenterDetached() {}

    final override fun attachPresenter(target: Any) {
        @Suppress("UNCHECKED_CAST")
        setPresenter(target as PresenterContract)
    }
}
