/*
 * Creates a MatchInfoViewHolder per view, with clicks going through MatchInfoClick to the content
 * details screen.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.MatchInfoViewHolder

internal class MatchInfoRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<MatchInfoItem> {
    override fun invoke(scope: Unit, view: View) = MatchInfoViewHolder(view, MatchInfoClick(router))
}
