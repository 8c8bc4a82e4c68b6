/*
 * Creates a MatchHighlightViewHolder per view and wires its clicks through MatchHighlightClick to
 * the router's highlight screen.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.MatchHighlightItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MatchHighlightViewHolder

internal class MatchHighlightRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<MatchHighlightItem> {
    override fun invoke(scope: Unit, view: View) = MatchHighlightViewHolder(view, MatchHighlightClick(router))
}
