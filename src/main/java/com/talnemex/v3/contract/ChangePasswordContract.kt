package com.talnemex.v3.contract

import com.talnemex.v3.utils.SmartLock

/**
 * The change-password screen: what its view calls on the presenter, and what the presenter calls on
 * the view.
 */
interface ChangePasswordContract {
    fun setOldPassword(password: String)
    fun setNewPassword(password: String)
    fun changePassword()

    interface Presenter : ChangePasswordContract

    interface View {
        fun renderState(state: ChangePasswordState)
        fun resolveSmartLock(resolvable: SmartLock.Resolvable)
        fun closeScreen()
    }
}
