/*
 * Fills one text view with a message that names the conflicting subscriptions. The view is hidden
 * when there are no conflicts.
 */
package com.talnemex.smartphone.screens.productDetails

import android.view.View
import android.widget.TextView
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.smartphone.R
import com.talnemex.utils.ConfigLoader

class ConflictsViewHolder(itemView: View) : ItemViewHolder<ConflictsItem>(itemView) {
    private val conflictsView = itemView.findViewById<TextView>(R.id.multiple_subscriptions)

    override fun bindItem(item: ConflictsItem) {
        // A null or empty list passes null to setTextOrGone, so the view hides; for example, ["A",
        // "B"] is joined by joinToString's default separator into "A, B".
        conflictsView.setTextOrGone(
            item.conflicts
                ?.takeIf { it.isNotEmpty() }
                ?.let {
                    resources.getString(
                        if (ConfigLoader.config2.isCancelConflictingPlans) R.string.conflicts_with_subscriptions_enabled
                        else R.string.conflicts_with_subscriptions,
                        it.joinToString()
                    )
                }
        )
    }
}
