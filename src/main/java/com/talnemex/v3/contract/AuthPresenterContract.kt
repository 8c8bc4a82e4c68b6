package com.talnemex.v3.contract

interface AuthPresenterContract {
    fun onSmsClick()
    fun onEmailClick()
    fun onSocialLoginClick()
    fun onSupportClick()
}
