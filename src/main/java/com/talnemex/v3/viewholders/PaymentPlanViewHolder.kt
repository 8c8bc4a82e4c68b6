/*
 * Generic holder that shows only the plan's name, so any PaymentPlan subtype can share this
 * layout.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentPlan

class PaymentPlanViewHolder<T: PaymentPlan>(itemView: View) : ItemViewHolder<T>(itemView) {
    private val titleView = itemView.findViewById<TextView>(R.id.title)

    override fun bindItem(item: T) {
        titleView.text = item.name
    }
}
