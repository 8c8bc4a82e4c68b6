/*
 * Models what can sit on top of the rent screen: either a PIN code validation prompt or an alert
 * dialog, each carrying its own state.
 */
package com.talnemex.smartphone.screens.rentDetails

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper

sealed class RentOverlay {
    data class PinOverlay(val state: PinCodeValidationHelper.State) : RentOverlay()
    data class DialogOverlay(val state: AlertDialogState) : RentOverlay()
}
