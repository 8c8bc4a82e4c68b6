/*
 * Models the single overlay the subscriptions screen can show at a time: a PIN-code prompt or an
 * alert dialog.
 */
package com.talnemex.smartphone.screens.subscriptions

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper

sealed class OverlayState {
    data class Pin(val state: PinCodeValidationHelper.State) : OverlayState()
    data class Dialog(val state: AlertDialogState) : OverlayState()
}
