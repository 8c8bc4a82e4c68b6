/*
 * Enable-fingerprint view: verification and wrong-PIN errors, loading, and closing.
 */
package com.talnemex.v3.contract

interface EnableFingerprintContract {
    fun showVerificationError()
    fun showWrongPinError()
    fun showLoading()
    fun close()
    fun hideLoading()
}
