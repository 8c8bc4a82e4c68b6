/*
 * Creates the holder for tournament tables and sends their clicks to the group table screen. The
 * view keeps its inflated width, since no grid sizing is applied.
 */
package com.talnemex.utils

import android.view.View
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.viewholders.TournamentTableViewHolder

class TournamentTableHolderFactory(private val router: Router) : (Unit, View) -> ItemViewHolder<TournamentTableItem> {
    override fun invoke(register: Unit, view: View): ItemViewHolder<TournamentTableItem> {
        return TournamentTableViewHolder(view, TournamentTableClickListener(router)::onItemClick)
    }
}
