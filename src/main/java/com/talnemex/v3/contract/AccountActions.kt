/*
 * Account screen actions: promo code, cards, purchases, account, security, password, terms, sign
 * out.
 */
package com.talnemex.v3.contract

interface AccountActions {
    fun openPromoCode()
    fun openCards()
    fun openPurchases()
    fun openManageAccount()
    fun openSecurity()
    fun onChangePasswordClick()
    fun openTerms()
    fun signOut()
}
