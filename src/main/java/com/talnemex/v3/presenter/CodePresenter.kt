package com.talnemex.v3.presenter

/** Child presenter of a confirmation code input; [isLocked] blocks confirming the code. */
class CodePresenter(onCodeChanged: () -> Unit) : TextPresenter(onCodeChanged) {
    var isLocked = false

    fun showError(messageId: Int) = showErrorMessage(messageId)
}
