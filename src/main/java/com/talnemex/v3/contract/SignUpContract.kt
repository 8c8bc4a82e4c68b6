/*
 * Declares what the sign-up view exposes to its caller: a router, a SearchInputPresenter, an
 * InputFieldViewModel and the notifications flag. It also offers calls to show or hide progress,
 * show messages, dialogs and error state with auth type and register or recover flags, request a
 * SmartLock.Resolvable, ask for confirmation, and enable or disable continue.
 */
package com.talnemex.v3.contract

import com.talnemex.utils.SpannedFactory
import com.talnemex.v3.items.AuthConfigItem
import com.talnemex.v3.items.UserAvailabilityItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.view.InputFieldViewModel
import com.talnemex.v3.view.SearchInputPresenter

interface SignUpContract {
    val navigator: Router
    val searchPresenter: SearchInputPresenter
    val socialPresenter: InputFieldViewModel
    val isNotificationsEnabled: Boolean

    fun hideProgress()
    fun showMessage(messageBuilder: SpannedFactory)
    fun showProgress()
    fun showAvailabilityDialog(type: UserAvailabilityItem.Type)
    fun requestSmartLock(resolvable: SmartLock.Resolvable)
    fun showErrorDialog()
    fun showState(error: String, authType: AuthConfigItem.AuthType, canRegister: Boolean, canRecover: Boolean)
    fun askConfirmation()
    fun enableContinue()
    fun disableContinue()
}
