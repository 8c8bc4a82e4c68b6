/*
 * Shows only the trial message of a payment button item and hides the text view when there is
 * none.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.v3.items.payments.PaymentButtonItem

class PaymentMethodViewHolder(itemView: View,
                              onItemClick: ((item: PaymentButtonItem) -> Unit)?) : ItemViewHolder<PaymentButtonItem>(itemView, onItemClick) {

    private val trialMessage: TextView

    init {
        trialMessage = itemView.findViewById(R.id.trial_message)
    }

    override fun bindItem(item: PaymentButtonItem) {
        // The full formatted price is built on every bind, but only its trialMessage is used.
        val price = item.method.getFormattedPrice(resources, withRegularOption = true)
        trialMessage.setTextOrGone(price.trialMessage)
    }
}
