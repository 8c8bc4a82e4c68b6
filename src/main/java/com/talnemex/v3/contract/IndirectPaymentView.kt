/*
 * View that shows one indirect payment item.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.payments.IndirectPaymentItem

interface IndirectPaymentView {
    fun showPayment(payment: IndirectPaymentItem)
}
