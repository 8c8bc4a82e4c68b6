/*
 * Singleton register that wraps each view in a plain DefaultViewHolder typed for Placeholder, with
 * no click handling.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.v3.items.Placeholder

internal object PlaceholderRegister : (Unit, View) -> ItemViewHolder<Placeholder> {
    override fun invoke(scope: Unit, view: View) = DefaultViewHolder<Placeholder>(view)
}
