/*
 * Invokes the task directly in the caller's coroutine, with no dispatcher switch.
 */
package com.talnemex.offline

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.runIoTask(task: suspend () -> Unit) = task()
