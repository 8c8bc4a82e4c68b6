/*
 * Security screen view that renders a screen state of security status and exposes a PIN validator
 * view.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ScreenState
import com.talnemex.v3.items.SecurityStatus
import com.talnemex.v3.view.PinCodeValidatorView

interface ParentalSettingsContract {
    val pinCodeValidator: PinCodeValidatorView

    fun showState(state: ScreenState<SecurityStatus>)
}
