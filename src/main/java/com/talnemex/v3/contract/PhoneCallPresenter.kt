package com.talnemex.v3.contract

/**
 * The presenter side of the reset-by-phone-call screen, as its view sees it.
 */
typealias PhoneCallPresenter = ResetPasswordConfirmByPhoneCallActions
