/*
 * Debounces text changes: each change of the read text restarts a one-second timer. The action
 * runs with that text only if it is still the latest when the timer ends.
 */
package com.talnemex.utils

import com.talnemex.v3.presenter.TextInputPresenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DebounceTextChangeListener(
    private val getText: () -> String,
    private val runAction: (String) -> Unit,
) : TextInputPresenter.OnTextChangedListener {
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var debounceJob: Job? = null
    /**
     * Starts empty, so an initial empty text never triggers the action.
     */
    private var lastText: String = ""

    override fun onTextChanged() {
        val text = getText()
        if (lastText != text) {
            cancelDebounce()
            lastText = text
            debounceJob = scope.launch {
                // Run the action only if the text stayed the same for a second
                delay(1000L)
                if (lastText == text) {
                    runAction.invoke(lastText)
                }
            }
        }
    }

    /**
     * Drops any pending action, and a later text change can start a new timer.
     */
    fun cancelDebounce() {
        debounceJob?.cancel()
        debounceJob = null
    }
}
