package com.talnemex.v3.contract

/**
 * The presenter side of the create-PIN screen, as its view sees it.
 */
typealias CreatePinCodeCallback = CreatePinCodeActions
