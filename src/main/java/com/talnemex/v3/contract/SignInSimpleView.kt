package com.talnemex.v3.contract

/** The simple sign-in screen, where the password is sent by SMS, as its presenter sees it. */
interface SignInSimpleView : SignInView {
    val sendPasswordTimerView: CountdownView

    fun enableSendPasswordButton()
    fun disableSendPasswordButton()
}
