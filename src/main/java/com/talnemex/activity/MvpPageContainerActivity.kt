/*
 * Lets subclasses supply a presenter and a view, connected through a lazily built MvpLifecycle.
 * The view is created and attached after super.onCreate and cleared after super.onDestroy;
 * presenter access goes through the same delegate.
 */
package com.talnemex.activity

import android.os.Bundle
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

abstract class MvpPageContainerActivity<TPresenter : MvpPresenter<*>, TView> : ContentActivity() {
    /**
     * createPresenter is passed as a factory, so MvpLifecycle controls when it is called.
     */
    private val delegate by lazy { MvpLifecycle<TPresenter, TView>(this) { createPresenter() } }

    protected abstract fun createPresenter(): TPresenter

    protected abstract fun createView(): TView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = createView()
        delegate.setView(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.clearView()
    }

    protected fun runWithPresenter(task: TPresenter.() -> Unit) {
        delegate.withPresenter(task)
    }

    protected val presenter get() = delegate.getPresenter()
    protected val view get() = delegate.getView()
}
