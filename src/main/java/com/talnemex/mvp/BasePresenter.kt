/*
 * Base presenter that records whether a view is attached and ties task lifetimes to that state
 * through a TaskExecutor. setView moves the executor to VIEW_ATTACHED, stores the view, publishes
 * true on viewAttachedChannel and calls onViewAttached, and detach undoes these steps in reverse
 * order. The run and launch helpers only forward to the executor.
 */
package com.talnemex.mvp

import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.TaskExecutor
import com.talnemex.utils.DebugLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.ConflatedBroadcastChannel

abstract class BasePresenter<ViewContract> : IMvpPresenter<ViewContract> {
    var view: ViewContract? = null
        private set(value) {
            field = value
        }

    /**
     * When true, setView(null) is ignored and the presenter stays detached; when false, a null
     * view counts as an attachment.
     */
    var allowNullView = true

    protected val taskExecutor = TaskExecutor()
    /**
     * The channel is conflated and seeded with false, so a new subscriber at once receives the
     * current attach state.
     */
    protected val viewAttachedChannel: BroadcastChannel<Boolean> = ConflatedBroadcastChannel<Boolean>().apply {
        offer(false)
    }
    protected open fun onViewAttached() {}
    protected open fun onViewDetached() {}
    private var viewAttached = false

    init {
        val name = this::class.java.name
        if (DebugLog.isDebugEnabled()) {
            DebugLog.debug(name, "presenter created")
        }
    }

    protected fun cancelTask(key: Any) {
        taskExecutor.cancelTask(key)
    }

    protected fun isViewAttached() = viewAttached


    protected fun runWhenAlive(task: Task) = taskExecutor.runWhenAlive(task)

    /**
     * The default key is a fresh object on each call, so calls without a key never collide; with a
     * shared key, KEEP_LAST replaces the running task.
     */
    protected fun runWhilePresenterAlive(
            key: Any = Any(),
            onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
            block: suspend CoroutineScope.() -> Unit
    ) = taskExecutor.launchWhenAlive(key, onConflict, block)


    /** Same as [runWhilePresenterAlive]. */
    protected fun launchWhenAlive(
            key: Any = Any(),
            onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
            block: suspend CoroutineScope.() -> Unit
    ) = runWhilePresenterAlive(key, onConflict, block)

    protected fun runWhenViewAttached(task: Task) = taskExecutor.runWhenViewAttached(task)

    protected fun runWhileViewAttached(
            key: Any = Any(),
            onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
            block: suspend CoroutineScope.() -> Unit
    ) = taskExecutor.launchWhenViewAttached(key, onConflict, block)

    /** Same as [runWhileViewAttached]. */
    protected fun launchWhenViewAttached(
            key: Any = Any(),
            onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
            block: suspend CoroutineScope.() -> Unit
    ) = runWhileViewAttached(key, onConflict, block)

    @Suppress("UNCHECKED_CAST")
    override fun attachView(target: Any) = setView(target as ViewContract)

    /**
     * JvmName avoids a JVM signature clash with the accessors generated for the view property.
     */
    @JvmName("getViewContract")
    fun getView(): ViewContract? = view

    @JvmName("setViewContract")
    fun setView(view: ViewContract?) {
        // A second attach without a detach in between is ignored, so the first view stays.
        if (viewAttached) return
        else {
            if (!allowNullView || view != null) {
                val name = this::class.java.name
                if (DebugLog.isDebugEnabled()) {
                    DebugLog.debug(name, "view attached")
                }
                // The executor enters VIEW_ATTACHED before onViewAttached runs, so view-scoped
                // tasks started from that hook are accepted rather than dropped.
                taskExecutor.state = TaskExecutor.State.VIEW_ATTACHED
                this.view = view
                viewAttached = true
                viewAttachedChannel.offer(true)
                onViewAttached()
            }
        }
    }

    override fun detach() {
        if (viewAttached) {
            val name = this::class.java.name
            if (DebugLog.isDebugEnabled()) {
                DebugLog.debug(name, "view detached")
            }
            // The hook runs while the view is still set and view-scoped tasks are still live;
            // those tasks are cancelled only when the state returns to ALIVE below.
            onViewDetached()
            viewAttachedChannel.offer(false)
            viewAttached = false
            this.view = null
            taskExecutor.state = TaskExecutor.State.ALIVE
        }
    }
}
