/*
 * Declares what an auth screen's presenter may call on its view. It covers the login button and
 * progress, the phone number, auth and recovery errors, dialogs, Smart Lock resolution, social
 * buttons, page selection and closing. It also exposes the router and two input models.
 */
package com.talnemex.v3.contract

import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.v3.items.AuthConfigItem.AuthType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.utils.SmartLock
import com.talnemex.v3.view.InputFieldViewModel
import com.talnemex.v3.view.SearchInputPresenter

interface AuthViewContract {
    val navigator: Router
    val viewState: InputFieldViewModel
    val dialogHelper: SearchInputPresenter

    fun onAuthTypeChanged(show: Boolean, type: AuthType)
    fun setLoginEnabled(enabled: Boolean)
    fun showProgress()
    fun hideProgress()
    fun setPhoneNumber(phoneNumber: String)
    fun showAuthError(error: String)
    fun clearRecoveryError()
    fun showRecoveryError(error: String)
    fun showDialog(dialogState: AlertDialogState)
    fun close()
    fun resolveSmartLock(resolvable: SmartLock.Resolvable)
    fun onVkClicked()
    fun onPageSelected(page: PageItem)
    fun onFacebookClicked()
}
