package com.talnemex.v3.contract

/**
 * Switches a PIN flow screen between its primary (loading) and secondary (content) view.
 */
interface ChangePinCodeLoadingView {
    fun showPrimary() {}
    fun showSecondary() {}
}
