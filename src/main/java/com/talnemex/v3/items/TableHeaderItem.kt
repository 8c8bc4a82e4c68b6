package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * The column header row of a tournament table.
 */
object TableHeaderItem : Identifiable {
    override val id: String
        get() = "table_header"
}
