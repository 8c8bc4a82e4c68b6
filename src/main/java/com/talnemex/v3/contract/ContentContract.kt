package com.talnemex.v3.contract

/**
 * The PIN check view, as its presenter and the player see it.
 */
typealias ContentContract = PinCodeValidatorContract
