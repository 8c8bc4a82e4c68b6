/*
 * Closed set of overlays the screen state can carry: either PIN-entry state or alert-dialog state.
 */
package com.talnemex.smartphone.screens.productDetails

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper

sealed class OverlayState {
    data class PinOverlay(val state: PinCodeValidationHelper.State) : OverlayState()
    data class DialogOverlay(val state: AlertDialogState) : OverlayState()
}
