package com.talnemex.v3.contract

/** A sign-in screen, as the sign-in presenters see it. */
interface SignInView : AuthViewContract
