/*
 * Runs a PIN prompt that takes a code typed by the user or read by fingerprint, validates it, and
 * then runs the caller's action. requestPin starts one job with two racing listeners: one reads
 * typed codes from a channel fed by the rendered State's submit callback, and the other reads
 * fingerprint codes while the view is attached. Each status change goes to renderState. Starting a
 * new prompt cancels the previous one, and pinJob and pinChannel are shared between these methods.
 */
package com.talnemex.features.pinCode

import com.talnemex.kotlin.extensions.rx.awaitSingle
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.interactors.security.PinValidationInteractor
import com.talnemex.v3.utils.FingerprintManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

class PinCodeValidationHelper(
    private val isViewAttached: BroadcastChannel<Boolean>,
    private val renderState: (State?) -> Unit,
    private val goToChangePin: () -> Unit
) {
    private var pinJob: Job? = null
    private var pinChannel: Channel<String>? = null
    private val validateInteractor = PinValidationInteractor()
    /**
     * Lazy, so it is computed once, and later changes to fingerprint availability or the saved PIN
     * are not seen.
     */
    private val isFingerprintAvailable by lazy { FingerprintManager.isFingerprintAvailable && FingerprintManager.hasSavedPin }

    data class State(
        val status: PinStatus,
        val fingerprintAvailable: Boolean,
        val submit: (String) -> Unit,
        val goToChangePin: () -> Unit,
        val dismiss: () -> Unit,
    )

    sealed class PinStatus {
        object Ready : PinStatus()
        object Validating : PinStatus()
        object Invalid : PinStatus()
        object Failed : PinStatus()
        data class FingerprintReadingError(val message: String) : PinStatus()
    }

    private fun onCodeEntered(code: String) {
        // The channel has no buffer, so a code is dropped if no listener is waiting at that
        // moment, for example while an earlier code is still being validated.
        pinChannel?.offer(code)
    }

    private fun onDismiss() {
        // Cancelling pinJob stops both listeners and triggers the completion handler set up in
        // requestPin.
        pinJob?.cancel()
        pinJob = null
    }

    private fun renderStatus(status: PinStatus?) = renderState(
        status?.let {
            State(
                status = it,
                fingerprintAvailable = isFingerprintAvailable,
                submit = ::onCodeEntered,
                goToChangePin = goToChangePin,
                dismiss = ::onDismiss
            )
        }
    )

    private suspend fun validatePinInput(pin: String): Boolean {
        renderStatus(PinStatus.Validating)
        // Any thrown error becomes null and is shown as Failed. False is shown as Invalid, and
        // true is shown as Ready.
        val result = runCatching { validateInteractor.execute(pin).awaitSingle() }.getOrNull()
        when (result) {
            false -> renderStatus(PinStatus.Invalid)
            null -> renderStatus(PinStatus.Failed)
            else -> renderStatus(PinStatus.Ready)
        }
        return result == true
    }

    private suspend fun waitForCodeFromFingerprintAndDismiss(doWhenPinValidated: suspend () -> Unit) =
        isViewAttached
            .asFlow()
            .flatMapLatest {
                (if (it && isFingerprintAvailable) FingerprintManager.observeFingerprintCode() else null)
                    ?: emptyFlow()
            }
            .collect { result ->
                when (result) {
                    is FingerprintManager.Result.Pin -> {
                        if (validatePinInput(result.code)) {
                            doWhenPinValidated()
                            // This cancels pinJob, which also ends this collector.
                            onDismiss()
                        }
                    }
                    is FingerprintManager.Result.Error -> {
                        // Collection goes on after an error, so a later fingerprint read can still
                        // pass.
                        renderStatus(PinStatus.FingerprintReadingError(result.message))
                    }
                    null -> Unit
                }
            }

    private suspend fun waitForValidCodeInputAndDismiss(doWhenPinValidated: suspend () -> Unit) {
        while (true) {
            val code = pinChannel?.receive()
            // An invalid or failed code keeps the loop waiting for the next entry.
            if (code != null && validatePinInput(code)) break
        }
        doWhenPinValidated()
        onDismiss()
    }

    suspend fun requestPin(doWhenPinValidated: suspend () -> Unit) {
        coroutineScope {
            val channel = Channel<String>()
            pinChannel = channel
            // The old job's completion handler finds that pinChannel is no longer its own channel,
            // so it will not clear the new prompt.
            pinJob?.cancel()
            pinJob = launch {
                renderStatus(PinStatus.Ready)
                launch { waitForValidCodeInputAndDismiss(doWhenPinValidated) }
                launch { waitForCodeFromFingerprintAndDismiss(doWhenPinValidated) }
            }.also {
                // Runs however pinJob ends (validated, dismissed or cancelled): drops its code
                // channel and, unless a newer prompt replaced it, clears the rendered state, which
                // hides the prompt.
                it.invokeOnCompletion {
                    channel.cancel()
                    if (pinChannel === channel) {
                        pinChannel = null
                        renderStatus(null)
                    }
                }
            }
            // Keeps requestPin suspended until the prompt is validated or dismissed.
            pinJob?.join()
        }
    }

    suspend fun requestPinIfRequiredForSecurity(doWhenPinValidated: suspend () -> Unit) {
        // When no PIN is required, the action runs at once and no prompt is rendered.
        if (PinCodeManager.isPinRequired().awaitSingle()) {
            requestPin(doWhenPinValidated)
        } else {
            doWhenPinValidated()
        }
    }
}
