package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.DefaultViewHolder
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.TournamentTableHeaderItem

/** Holder for the tournament table header row: its layout is static, so nothing is bound or clicked. */
object TournamentTableHeaderHolderFactory : (Unit, View) -> ItemViewHolder<TournamentTableHeaderItem> {
    override fun invoke(p1: Unit, p2: View): ItemViewHolder<TournamentTableHeaderItem> = DefaultViewHolder(p2)
}
