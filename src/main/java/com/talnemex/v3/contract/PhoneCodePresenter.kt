package com.talnemex.v3.contract

/**
 * The presenter side of the reset-by-code screen, as its view sees it.
 */
typealias PhoneCodePresenter = ResetPasswordConfirmByCodePresenter
