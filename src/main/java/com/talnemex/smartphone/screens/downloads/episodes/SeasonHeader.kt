/*
 * Describes a season row in the downloads list, identified by its season number as text.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import com.talnemex.difflist.Identifiable

data class SeasonHeader(
    val seasonNumber: Int,
    val markedToDelete: Boolean?,
) : Identifiable {
    override val id: String = seasonNumber.toString()
}
