/*
 * Change-PIN view: fingerprint logo, error message, input stage with an optional error, loading,
 * closing. View extends it and adds nothing.
 */
package com.talnemex.v3.contract

interface ChangePinCodeContract2 {
    fun showFingerprintLogo()
    fun hideFingerprintLogo()
    fun showErrorMessage(message: String)
    fun showInputStage(stage: ChangePinCode.InputStage, error: ChangePinCode.Error?)
    fun showLoading()
    fun hideLoading()
    fun close()

    interface View : ChangePinCodeContract2
}
