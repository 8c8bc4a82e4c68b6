package com.talnemex.v3.contract

import com.talnemex.v3.items.MatchInfoItem
import com.talnemex.v3.items.TournamentTableItem

/**
 * One group table with its matches.
 */
data class GroupTablePage(
    val table: TournamentTableItem,
    val matches: List<MatchInfoItem>
)
