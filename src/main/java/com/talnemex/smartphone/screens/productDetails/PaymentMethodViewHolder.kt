/*
 * Fills a payment-method row with the method's name, its formatted price and its trial message,
 * hiding the price and the message when they are absent. Row clicks go to the optional handler
 * passed to the base class.
 */
package com.talnemex.smartphone.screens.productDetails

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R

class PaymentMethodViewHolder(itemView: View, onClick: ((PaymentMethodItemWrapper) -> Unit)?) :
    ItemViewHolder<PaymentMethodItemWrapper>(itemView, onClick) {
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val priceButton: Button = itemView.findViewById(R.id.price_button)
    private val trialMessageView: TextView = itemView.findViewById(R.id.trial_message)

    override fun bindItem(item: PaymentMethodItemWrapper) {
        titleView.text = item.method.name
        // One formatting call, resolved against this view's resources, supplies both the price
        // text and the trial message.
        val price = item.method.getFormattedPrice(resources)
        priceButton.setTextOrGone(price.price)
        trialMessageView.setTextOrGone(price.trialMessage)
    }
}
