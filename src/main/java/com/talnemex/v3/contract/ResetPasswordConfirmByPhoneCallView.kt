package com.talnemex.v3.contract

/**
 * The reset-by-phone-call view, as its presenter sees it.
 */
typealias ResetPasswordConfirmByPhoneCallView = PhoneCallContract
