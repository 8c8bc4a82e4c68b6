package com.talnemex.v3.contract

/**
 * The security screen view, as its presenter sees it.
 */
typealias SecurityContract = ParentalSettingsContract
