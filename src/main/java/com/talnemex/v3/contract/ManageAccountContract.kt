/*
 * Manage-account view that shows a ManageAccountState or closes.
 */
package com.talnemex.v3.contract

interface ManageAccountContract {
    fun showState(state: ManageAccountState)
    fun close()
}
