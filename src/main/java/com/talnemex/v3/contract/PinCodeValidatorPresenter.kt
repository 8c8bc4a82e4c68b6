package com.talnemex.v3.contract

/**
 * The presenter side of the PIN check, as its view sees it.
 */
typealias PinCodeValidatorPresenter = PinCodeValidatorPresenter2
