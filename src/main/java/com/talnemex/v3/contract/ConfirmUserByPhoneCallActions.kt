/*
 * Single action of the phone-call confirmation screen: start the call.
 */
package com.talnemex.v3.contract

interface ConfirmUserByPhoneCallActions {
    fun startPhoneCall()
}
