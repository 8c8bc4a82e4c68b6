/*
 * Runs a suspend block as a Task. By default the block is launched in GlobalScope. When the
 * runSynchronously flag is set, the block runs blocking on the calling thread instead. Uncaught
 * exceptions from a launched coroutine reach TasksSettings.globalErrorHandler through a context
 * element.
 */
package com.talnemex.mvp.tasks.coroutines

import com.talnemex.mvp.tasks.Cancellable
import com.talnemex.mvp.tasks.ConflictResolvingStrategy
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.TasksSettings

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class CoroutineTask(
        override val key: Any,
        private val onConflict: ConflictResolvingStrategy,
        private val block: suspend CoroutineScope.() -> Unit
) : Task {
    /**
     * Unlike the Rx tasks, the conflict strategy here comes from the constructor.
     */
    override val strategy: ConflictResolvingStrategy
        get() = onConflict

    override fun start(onFinished: () -> Unit): Cancellable {
        val exceptionHandler = GlobalExceptionHandler(CoroutineExceptionHandler)
        return if (runSynchronously) {
            // runBlocking returns only after the block ends, so onFinished fires on the caller's
            // thread. The handle wraps a fresh Job with no children, so cancelling it does not
            // touch the finished work.
            runBlocking(exceptionHandler, block)
            JobTaskHandle(Job()).also { onFinished() }
        } else {
            GlobalScope.launch(exceptionHandler, block = block).let { job ->
                job.invokeOnCompletion { onFinished() }
                JobTaskHandle(job)
            }
        }
    }

    /**
     * Registered under CoroutineExceptionHandler's key so the coroutine context finds it as its
     * exception handler.
     */
    private class GlobalExceptionHandler(key: CoroutineExceptionHandler.Key) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            TasksSettings.globalErrorHandler(exception)
        }
    }

    companion object {
        /**
         * When true, all coroutine tasks run synchronously.
         */
        private var runSynchronously = false
    }
}
