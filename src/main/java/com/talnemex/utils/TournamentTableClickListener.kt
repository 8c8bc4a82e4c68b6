/*
 * Opens a tournament group table, chosen by the competition, stage and table ids taken from the
 * tapped item.
 */
package com.talnemex.utils

import com.talnemex.v3.items.TournamentTableItem
import com.talnemex.v3.navigation.Router

class TournamentTableClickListener(private val router: Router) {
    fun onItemClick(item: TournamentTableItem) =
        router.showTournamentGroupTable(item.competitionId, item.stageId, item.id)
}
