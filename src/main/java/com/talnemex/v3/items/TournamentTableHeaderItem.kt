package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * The column header row of a tournament table in a segment list.
 */
object TournamentTableHeaderItem : Identifiable {
    override val id: String
        get() = "tournament_table_header"
}
