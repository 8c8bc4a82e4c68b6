package com.talnemex.v3.contract

/**
 * The presenter side of the confirm-by-phone-call screen, as its view sees it.
 */
typealias ConfirmUserByPhoneCallPresenter = ConfirmUserByPhoneCallActions
