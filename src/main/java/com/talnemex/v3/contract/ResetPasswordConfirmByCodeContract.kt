package com.talnemex.v3.contract

/**
 * The reset-by-code view, as its presenter sees it.
 */
typealias ResetPasswordConfirmByCodeContract = PhoneCodeContract
