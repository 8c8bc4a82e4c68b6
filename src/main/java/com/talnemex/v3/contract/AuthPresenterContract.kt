package com.talnemex.v3.contract

/** The auth views' buttons are served by the sign-in presenters' actions. */
typealias AuthPresenterContract = SignInPresenterContract
