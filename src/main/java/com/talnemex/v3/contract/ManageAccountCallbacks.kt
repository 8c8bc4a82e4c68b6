/*
 * Manage-account callbacks: updated account info, dialog dismissed, save confirmed.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.AccountInfo

interface ManageAccountCallbacks {
    fun updateAccountInfo(accountInfo: AccountInfo)
    fun onDialogDismissed()
    fun onSaveConfirmed()
}
