package com.talnemex.v3.contract

/**
 * The presenter side of the social sign-in screen, as its view sees it.
 */
typealias SocialSignInPresenter = SocialSignInRedirectHandler
