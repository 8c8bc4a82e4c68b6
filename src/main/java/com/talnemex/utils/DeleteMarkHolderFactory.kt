/*
 * Adapts a holder constructor that takes only a view into a two-argument factory, ignoring the
 * item and building the holder from the view.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.smartphone.screens.downloads.main.WithDeleteMark

class DeleteMarkHolderFactory(val createHolder: (View) -> ItemViewHolder<out WithDeleteMark<*>>) :
    (Any?, View) -> ItemViewHolder<out WithDeleteMark<*>> {
    override fun invoke(item: Any?, it: View) = createHolder(it)
}
