package com.talnemex.v3.contract

/** The default sign-in screen's view. */
interface SignInContract : SignInView
