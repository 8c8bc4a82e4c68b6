/*
 * Shows a payment error item as the text of a single view, with the message built by the error
 * itself from the app resources.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentStatus

class PaymentErrorViewHolder(itemView: View) : ItemViewHolder<PaymentStatus.Error>(itemView)  {
    private val errorView = itemView.findViewById<TextView>(R.id.payment_error)

    override fun bindItem(item: PaymentStatus.Error) {
        errorView.text = item.describe(resources)
    }
}
