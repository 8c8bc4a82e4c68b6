/*
 * Declares input callbacks for each change of the code text and for activation.
 */
package com.talnemex.v3.contract

interface PromoCodePresenter {
    fun onCodeChanged(code: String)
    fun activatePromo()
}
