package com.talnemex.v3.contract

/**
 * States of the reset-password-by-phone-call screen.
 */
object ResetPasswordConfirmByPhoneCallScreen {
    enum class State {
        Idle,
        Loading,
        Error
    }
}
