package com.talnemex.v3.contract

/**
 * Which rows the account screen offers.
 */
data class AccountOptions(
    val authorized: Boolean,
    val subscriptionsAvailable: Boolean,
    val purchasesAvailable: Boolean,
    val myCardsAvailable: Boolean,
    val manageAccountAvailable: Boolean,
    val securityAvailable: Boolean,
    val changePasswordAvailable: Boolean,
    val promocodeAvailable: Boolean,
    val signOutAvailable: Boolean
)
