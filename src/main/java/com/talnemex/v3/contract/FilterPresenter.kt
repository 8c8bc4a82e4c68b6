package com.talnemex.v3.contract

/**
 * The presenter side of the filter, as its view sees it.
 */
typealias FilterPresenter = FilterPresenterContract
