package com.talnemex.mvp.tasks

/**
 * A keyed unit of work. Start must eventually invoke onFinished.
 */
interface Task {
    /**
     * The key of the task, used to check for conflicts for this task and other tasks
     */
    val key: Any

    /**
     * This strategy will be used for other tasks with the same key
     */
    val strategy: ConflictResolvingStrategy

    /**
     * Start task execution
     * @param onFinished Callback which should be invoked when task finished
     * @return Cancel handler
     */
    fun start(onFinished: () -> Unit): Cancellable
}
