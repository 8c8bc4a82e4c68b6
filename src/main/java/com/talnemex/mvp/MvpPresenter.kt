/*
 * Presenter base that adds child presenters and queued view work to BasePresenter. When a view
 * attaches, it hands itself to the view if that view is an IMvpView, gives each child the sub-view
 * its finder picks from the parent view, and then runs the tasks queued by withViewOrQueue. On
 * detach it detaches every child and the view if that view is Detachable. All bind helpers
 * register a ChildBinding and return the child.
 */
package com.talnemex.mvp

import android.content.Context
import android.content.res.Resources
import com.talnemex.libcommonutils.ThreadUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

abstract class MvpPresenter<ViewContract : Any> : BasePresenter<ViewContract>() {

    private val childBindings = ArrayList<ChildBinding<ViewContract, *, *>>()
    private val pendingTasks = ArrayList<(ViewContract) -> Unit>()

    /**
     * Resolved on first use through AppInstance, so it fails if no broadcast has set the context
     * yet.
     */
    protected val applicationContext: Context by lazy { AppInstance.getContext() }
    protected val resources: Resources by lazy { applicationContext.resources }

    private fun runWithView(task: ViewContract.() -> Unit) {
        getView()?.task()
    }

    protected fun withView(task: ViewContract.() -> Unit) {
        // getView is read inside the block when it runs on the main thread, and a null view drops
        // the task.
        ThreadUtils.runOnMainThread { runWithView(task) }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        getView()?.let { view ->

            (view as? IMvpView<*>)?.attachPresenter(this)

            // Children are bound before the queued tasks run, so those tasks can rely on child
            // presenters already having their views.
            childBindings.forEach { it.bindView(view) }
            pendingTasks.forEach { it(view) }
            pendingTasks.clear()
        }
    }

    override fun onViewDetached() {
        super.onViewDetached()
        childBindings.forEach { it.unbindView() }
        (getView() as? Detachable)?.detach()
    }

    /**
     * The finder always returns null, so on each parent attach the child is given a null view,
     * though it still gets detach calls.
     */
    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract : Any> bindChildNoUi(childPresenter: Presenter)
        : Presenter = childPresenter.bindChildWithFinder<Presenter, ChildViewContract> { null }

    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract : Any> Presenter.bindChildWithFinder(
        findView: ViewContract.() -> ChildViewContract?
    ): Presenter {
        this@MvpPresenter.childBindings.add(ChildBinding(this, findView))
        return this
    }

    /** Call form of [bindChildWithFinder] that takes the child as an argument. */
    @JvmName("bindChildWithFinderOf")
    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract : Any> bindChildWithFinder(
        childPresenter: Presenter,
        findView: ViewContract.() -> ChildViewContract?
    ): Presenter = childPresenter.bindChildWithFinder(findView)

    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract : Any> bindChild(
        childPresenter: Presenter,
        findView: ViewContract.() -> ChildViewContract?
    ): Presenter = childPresenter.bindChildWithFinder(findView)

    /** Like [bindChild], with a finder that gets the parent view as its argument. */
    protected fun <Presenter : MvpPresenter<ChildViewContract>, ChildViewContract : Any> bindChildPresenter(
        childPresenter: Presenter,
        findView: (ViewContract) -> ChildViewContract?
    ): Presenter = childPresenter.bindChildWithFinder { findView(this) }

    protected fun withViewOrQueue(task: ViewContract.() -> Unit) {
        // A null view queues the task for the next onViewAttached; otherwise the task runs at once
        // on the caller's thread.
        getView()?.task() ?: pendingTasks.add(task)
    }

    protected fun setLoading(loading: Boolean) {
        allowNullView = loading
    }

    protected suspend fun suspendWithView(task: ViewContract.() -> Unit) {
        withContext(Dispatchers.Main) { getView()?.apply(task) }
    }

    protected val currentView: ViewContract? get() = getView()

    private class ChildBinding<ParentViewContract, ChildPresenter : MvpPresenter<ChildViewContract>, ChildViewContract : Any>(
        private val presenter: ChildPresenter,
        val findView: ParentViewContract.() -> ChildViewContract?
    ) {

        fun bindView(parentView: ParentViewContract) {
            // Runs on each parent attach, so the child follows the parent's current view; a null
            // finder result is passed on as it is.
            presenter.setView(parentView?.findView())
        }

        fun unbindView() {
            presenter.detach()
        }
    }
}
