/*
 * Phone auth presenter that joins the sign-in presenter contract with SignInActions.
 */
package com.talnemex.v3.contract

interface PhoneAuthPresenterContract : AuthPresenterContract, SignInActions
