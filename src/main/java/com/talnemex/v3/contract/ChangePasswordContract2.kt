package com.talnemex.v3.contract

/**
 * The change-password view.
 */
interface ChangePasswordContract2 : ChangePasswordContract.View
