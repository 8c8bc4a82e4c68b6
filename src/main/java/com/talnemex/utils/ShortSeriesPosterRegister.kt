/*
 * Creates a ShortVodViewHolder per view, with each poster click going through
 * ShortSeriesPosterClick to the content details screen.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.ShortSeriesPosterItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.ShortVodViewHolder

internal class ShortSeriesPosterRegister(private val router: Router) :
    (Unit, View) -> ItemViewHolder<ShortSeriesPosterItem> {
    override fun invoke(scope: Unit, view: View) =
        ShortVodViewHolder(view, ShortSeriesPosterClick(router))
}
