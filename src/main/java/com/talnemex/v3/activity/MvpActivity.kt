/*
 * A base activity that links a presenter and a view to the activity lifecycle through an
 * MvpLifecycle. Subclasses supply both factories.
 */
package com.talnemex.v3.activity

import android.os.Bundle
import com.talnemex.activity.DrawerActivity
import com.talnemex.mvp.MvpLifecycle
import com.talnemex.mvp.MvpPresenter

abstract class MvpActivity<TPresenter : MvpPresenter<*>, TView> : DrawerActivity() {

    /**
     * Created on first access, which is in onCreate, once the activity is fully constructed.
     */
    private val mvpLifecycle by lazy {
        MvpLifecycle<TPresenter, TView>(this) { createPresenter() }
    }

    protected val presenter: TPresenter?
        get() = mvpLifecycle.getPresenter()

    protected val view: TView?
        get() = mvpLifecycle.getView()

    protected abstract fun createPresenter(): TPresenter
    protected abstract fun createView(): TView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // createView runs after super.onCreate, so subclasses can call setContentView inside it.
        // The view is cleared after onDestroy.
        mvpLifecycle.setView(createView())
    }

    override fun onDestroy() {
        super.onDestroy()
        mvpLifecycle.clearView()
    }
}
