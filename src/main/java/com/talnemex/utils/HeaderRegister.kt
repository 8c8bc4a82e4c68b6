/*
 * Singleton register that wraps each view in a SimpleTextViewHolder for header items, with no
 * router or click handling.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.HeaderItem
import com.talnemex.v3.viewholders.SimpleTextViewHolder

internal object HeaderRegister : (Unit, View) -> ItemViewHolder<HeaderItem> {
    override fun invoke(scope: Unit, view: View) = SimpleTextViewHolder(view)
}
