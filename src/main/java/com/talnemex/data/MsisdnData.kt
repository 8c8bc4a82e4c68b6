package com.talnemex.data

/** The phone number the mobile network reports for this device, with a token to sign in by it. */
data class MsisdnData(
    val msisdn: String = "",
    val token: String = ""
) {
    companion object {
        val EMPTY = MsisdnData()
    }
}
