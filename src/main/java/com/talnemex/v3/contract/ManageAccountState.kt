package com.talnemex.v3.contract

import com.talnemex.v3.items.AccountInfo

/**
 * The manage-account form with its field errors (string resource ids).
 */
data class ManageAccountState(
    val status: ManageAccount.Status,
    val accountInfo: AccountInfo? = null,
    val emailError: Int? = null,
    val countryError: Int? = null,
    val cityError: Int? = null,
    val postcodeError: Int? = null,
    val addressError: Int? = null
)
