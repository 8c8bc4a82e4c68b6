package com.talnemex.mvp.tasks

/**
 * What TaskExecutor does when a task arrives under a key that already has a running task.
 */
enum class ConflictResolvingStrategy {
    /** The running task is cancelled and the new one started. */
    KEEP_LAST,

    /** The running task is kept and the new one dropped. */
    KEEP_FIRST
}
