/*
 * New-card payment view: reacts to status changes, shows an indirect payment, and closes.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.NewCardPaymentStatus
import com.talnemex.v3.items.payments.IndirectPaymentItem

interface NewCardPaymentContract {
    fun onStatusChanged(status: NewCardPaymentStatus)
    fun showPayment(payment: IndirectPaymentItem)
    fun onClose()
}
