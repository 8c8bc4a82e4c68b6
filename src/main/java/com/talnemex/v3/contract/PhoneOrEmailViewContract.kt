/*
 * Phone-or-email view that exposes its phone input and field models. It starts and stops the call
 * and resend countdowns, sets the shown value, accepts a page, and shows the change dialog or an
 * error.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.PageItem
import com.talnemex.v3.view.IndexStatePresenter
import com.talnemex.v3.view.SearchInputPresenter

interface PhoneOrEmailViewContract {
    val phoneInput: IndexStatePresenter
    val fieldsViewModel: SearchInputPresenter

    fun startCallCountdown()
    fun startResendCountdown()
    fun setPhoneOrEmail(phoneOrEmail: String)
    fun stopCallCountdown()
    fun stopResendCountdown()
    fun onPageAccepted(page: PageItem)
    fun showChangeDialog()
    fun showError()
}
