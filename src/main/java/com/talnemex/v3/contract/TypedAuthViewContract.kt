/*
 * Declares a view that exposes an IndexStatePresenter helper and can start or stop a countdown.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.view.IndexStatePresenter

interface TypedAuthViewContract {
    val helper: IndexStatePresenter

    fun startCountdown()
    fun stopCountdown()
}
