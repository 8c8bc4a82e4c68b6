/*
 * Binds a PaymentPlan.RentPlan into the same row layout ids that products use, but without any
 * paying or error state. Each bind sets the button visible and hides the error view and the
 * progress indicator. A reused row therefore always shows the plain price state.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan
import com.talnemex.widgets.AppCompatProgressBar

class RentPlanViewHolder(itemView: View,
                         onItemClick: (item: PaymentPlan.RentPlan) -> Unit,
                         onPayButtonClick: (item: PaymentPlan.RentPlan) -> Unit) : ItemViewHolder<PaymentPlan.RentPlan>(itemView, onItemClick) {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val priceButton: Button = itemView.findViewById(R.id.price_plan_button)
    /**
     * The payment_error view is only ever hidden by this holder.
     */
    private val hiddenNote: TextView = itemView.findViewById(R.id.payment_error)
    private val progressIndicator: AppCompatProgressBar = itemView.findViewById(R.id.payment_progress_indicator)
    private val freeNote: TextView = itemView.findViewById(R.id.free_note)

    init {
        // The item is read at click time, so a click before the first bind is ignored.
        priceButton.setOnClickListener { item?.let { onPayButtonClick(it) } }
    }

    override fun bindItem(item: PaymentPlan.RentPlan) {
        // If price formatting yields null, the button text becomes null and the free note is
        // hidden.
        val price = item.price.format(resources, withRegularOption = true)

        title.text = item.name
        priceButton.text = price?.price
        priceButton.visibility = View.VISIBLE
        hiddenNote.visibility = View.GONE
        freeNote.setTextOrGone(price?.trialMessage)
        progressIndicator.visibility = View.GONE
    }
}
