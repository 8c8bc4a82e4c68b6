package com.talnemex.v3.contract

/**
 * The presenter side of the security screen, as its view sees it.
 */
typealias ParentalSettingsPresenter = SecurityPresenterActions
