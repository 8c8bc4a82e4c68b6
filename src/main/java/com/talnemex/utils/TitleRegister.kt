/*
 * Singleton register that wraps each view in a TitleViewHolder for continue-watching headers, with
 * no click handling.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ContinueWatchingHeader
import com.talnemex.v3.viewholders.TitleViewHolder

internal object TitleRegister : (Unit, View) -> ItemViewHolder<ContinueWatchingHeader> {
    override fun invoke(scope: Unit, view: View) = TitleViewHolder(view)
}
