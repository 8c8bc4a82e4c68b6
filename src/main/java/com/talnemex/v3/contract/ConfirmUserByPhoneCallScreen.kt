package com.talnemex.v3.contract

/**
 * States of the confirm-by-phone-call screen.
 */
object ConfirmUserByPhoneCallScreen {
    enum class State {
        Idle,
        Loading,
        Completed,
        Error
    }
}
