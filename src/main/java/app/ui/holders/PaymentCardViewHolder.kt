/*
 * Shows a saved payment card's formatted number and description. The delete button passes the
 * bound card to `delete`, or does nothing if no card has been bound yet.
 */
package app.ui.holders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PaymentCardItem

class PaymentCardViewHolder(itemView: View, delete: (PaymentCardItem) -> Unit) :
    ItemViewHolder<PaymentCardItem>(itemView) {

    init {
        itemView.findViewById<Button>(R.id.delete).setOnClickListener {
            item?.let { delete(it) }
        }
    }

    override fun bindItem(item: PaymentCardItem) {
        // The card number is inserted into the `payment_card_number` format string. The views are
        // looked up again on each bind.
        itemView.findViewById<TextView>(R.id.name).text =
            resources.getString(R.string.payment_card_number, item.number)
        itemView.findViewById<TextView>(R.id.description).text = item.description
    }
}
