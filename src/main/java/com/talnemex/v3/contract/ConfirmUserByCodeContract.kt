/*
 * Confirm-by-code view: code input, resend timer, contact text, resend and confirm toggles,
 * navigation.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.PageItem

/** The confirm-account-by-code screen, as its presenter sees it. */
interface ConfirmUserByCodeContract {
    /**
     * Both sub-view getters may return null, so callers must allow for a screen without them.
     */
    fun getCodeInputView(): SearchInputViewContract?
    fun getResendTimerView(): CountdownView?
    fun showPhoneOrEmail(phoneOrEmail: String)
    fun enableResend()
    fun disableResend()
    fun showResendError()
    fun enableConfirm()
    fun disableConfirm()
    fun openPage(page: PageItem)
    fun close()
}
