package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper

/**
 * Drawn over the current stage; either a PIN check or an alert dialog.
 */
sealed class RentOverlay {
    data class Pin(val state: PinCodeValidationHelper.ViewState) : RentOverlay()
    data class Dialog(val state: AlertDialogState) : RentOverlay()
}
