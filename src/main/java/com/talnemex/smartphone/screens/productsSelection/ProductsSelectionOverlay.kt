/*
 * A modal layer a state can carry: either a PIN-code validation prompt or an alert dialog. Since
 * an overlay is one value, only one of them can be requested at a time.
 */
package com.talnemex.smartphone.screens.productsSelection

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.features.pinCode.PinCodeValidationHelper

sealed class ProductsSelectionOverlay {
    data class PinOverlay(val state: PinCodeValidationHelper.State) : ProductsSelectionOverlay() {
        override fun toString() = "Pin(state=$state)"
    }

    data class DialogOverlay(val state: AlertDialogState) : ProductsSelectionOverlay() {
        override fun toString() = "Dialog(state=$state)"
    }
}
