/*
 * Binds a ProductItem into a purchase row with a title, a price button, an error line, a
 * free-trial note and a progress indicator. The pay listener is set once in init and reads the
 * holder's item when clicked. It therefore acts on the item last bound and does nothing while item
 * is null.
 */
package com.talnemex.v3.viewholders

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setInvisible
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.v3.items.ProductItem
import com.talnemex.widgets.AppCompatProgressBar

class ProductViewHolder(
    itemView: View,
    onItemClick: (item: ProductItem) -> Unit,
    onPayButtonClick: (item: ProductItem) -> Unit
) : ItemViewHolder<ProductItem>(itemView, onItemClick) {
    private val title: TextView = itemView.findViewById(R.id.title)
    private val priceButton: Button = itemView.findViewById(R.id.price_plan_button)
    private val paymentError: TextView = itemView.findViewById(R.id.payment_error)
    private val progressIndicator: AppCompatProgressBar = itemView.findViewById(R.id.payment_progress_indicator)
    private val freeNote: TextView = itemView.findViewById(R.id.free_note)

    init {
        priceButton.setOnClickListener { item?.let { onPayButtonClick(it) } }
    }

    override fun bindItem(item: ProductItem) {
        // formatPrice may yield null; the button text then becomes null and the free note is
        // hidden.
        val price = item.plans.formatPrice(resources, withRegularOption = true)

        title.text = item.name
        priceButton.text = price?.price

        val error = item.error
        paymentError.setTextOrGone(error?.describe(resources))
        freeNote.setTextOrGone(price?.trialMessage)

        // There are three states. While paying with no error, only the progress shows. With an
        // error, both the button and the progress are hidden so the error text stands alone. With
        // neither, the button shows and the progress is hidden.
        priceButton.setInvisible(item.isPaying || error != null)
        progressIndicator.setVisible(item.isPaying && error == null)
    }
}
