/*
 * Groups one competition's matches into a segment; the id comes from the competition id and the
 * name is read from app string resources each time an instance is made.
 */
package com.talnemex.v3.items

import com.talnemex.app.TvApplication
import com.talnemex.difflist.Identifiable
import core.app.resources.R

data class MatchesSegmentItem(
    val competitionId: String, override val items: List<MatchInfoItem>, override val hasMoreItems: Boolean) : Identifiable, SegmentItem {
    override val id = "matches_list_$competitionId"
    override val name = TvApplication.AppContextWrapper.instance().getString(R.string.matches)
}
