/*
 * Runs keyed Cancellable tasks in two buckets: tasks tied to the presenter's life and tasks tied
 * to view attachment. Moving state away from VIEW_ATTACHED cancels the view bucket, and DESTROYED
 * cancels both buckets; requests made in a state that doesn't allow them are silently dropped. One
 * lock guards both maps and the state, and each task reports completion through a callback that
 * removes its own map entry.
 */
package com.talnemex.mvp.tasks

import com.talnemex.mvp.tasks.coroutines.CoroutineTask
import kotlinx.coroutines.CoroutineScope

class TaskExecutor {
    enum class State {
        VIEW_ATTACHED,
        ALIVE,
        DESTROYED
    }

    private val lock: Any = Any()
    private val viewAttachedTasks = HashMap<Any, Cancellable>()
    private val aliveTasks = HashMap<Any, Cancellable>()

    /**
     * Snapshots and clears the map under the lock, then cancels outside it, so cancel code runs
     * without holding the lock.
     */
    private fun cancelAll(map: HashMap<Any, Cancellable>) {
        synchronized(lock) {
            val canceled = ArrayList(map.values)
            map.clear()
            canceled
        }.forEach(Cancellable::cancel)
    }

    private fun executeTask(task: Task, map: HashMap<Any, Cancellable>) {
        val key = task.key
        synchronized(lock) {
            // KEEP_LAST cancels an existing task with this key in either bucket, not only the
            // target one; KEEP_FIRST drops the new task if the target bucket already holds the
            // key.
            val startNewTask = when (task.strategy) {
                ConflictResolvingStrategy.KEEP_LAST -> {
                    cancelTask(key)
                    true
                }
                ConflictResolvingStrategy.KEEP_FIRST -> {
                    if (map.containsKey(key)) false
                    else true
                }
            }
            if (startNewTask) {
                /* Null could be in case when task cancels immediately after start */
                var token: Cancellable? = null

                // If the task finishes synchronously inside start, finished becomes true while
                // token is still null, so that entry is never stored.
                var finished = false
                val finishTask = {
                    removeTaskIfMatches(key, map, token)
                    finished = true
                }

                token = task
                        .start(finishTask)

                if (finished.not()) {
                    map.put(key, token)
                }
            }
        }
    }

    /**
     * Returns the entry at key even when it does not match and stays in the map; a null task
     * matches any entry.
     */
    private fun removeTaskIfMatches(key: Any, map: HashMap<Any, Cancellable>, task: Cancellable?): Cancellable? {
        synchronized(lock) {
            map[key]
                    ?.let {
                        if (task == null || task == it) {
                            map.remove(key)
                        }
                        return it
                    }
        }
        return null
    }

    var state = State.ALIVE
        set(value) {
            if (field != value) {
                synchronized(lock) { field = value }
                // Example: VIEW_ATTACHED to ALIVE cancels only view tasks; ALIVE to DESTROYED
                // cancels both buckets; setting the same value does nothing.
                if (value != State.VIEW_ATTACHED) {
                    cancelAll(viewAttachedTasks)
                }
                if (value == State.DESTROYED) {
                    cancelAll(aliveTasks)
                }
            }
        }


    fun cancelTask(key: Any) {
        removeTaskIfMatches(key, aliveTasks, null)
                ?.cancel()
        removeTaskIfMatches(key, viewAttachedTasks, null)
                ?.cancel()
    }


    fun runWhenAlive(task: Task) {
        synchronized(lock) {
            if (state != State.DESTROYED) {
                executeTask(task, aliveTasks)
            }
        }
    }

    fun launchWhenAlive(
            key: Any = Any(),
            onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
            block: suspend CoroutineScope.() -> Unit
    ) {
        this.runWhenAlive(
                CoroutineTask(
                        key,
                        onConflict,
                        block
                )
        )
    }

    fun runWhenViewAttached(task: Task) {
        synchronized(lock) {
            if (state == State.VIEW_ATTACHED) {
                executeTask(task, viewAttachedTasks)
            }
        }
    }

    fun launchWhenViewAttached(
            key: Any = Any(),
            onConflict: ConflictResolvingStrategy = ConflictResolvingStrategy.KEEP_LAST,
            block: suspend CoroutineScope.() -> Unit
    ) {
        this.runWhenViewAttached(
                CoroutineTask(
                        key,
                        onConflict,
                        block
                )
        )
    }
}
