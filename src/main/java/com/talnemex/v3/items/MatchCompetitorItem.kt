/*
 * Builds a competitor row with name, flag and score from a competitor DTO and the match results; a
 * null competitor yields no item.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.CompetitorDto
import com.talnemex.v3.dto.MatchResultDto

data class MatchCompetitorItem(
    val name: String,
    val flag: Image?,
    val score: Int?
) {
    companion object Factory {
        fun fromDto(competitor: CompetitorDto?, matchResults: List<MatchResultDto>?): MatchCompetitorItem? {
            return competitor?.let {
                MatchCompetitorItem(
                    name = it.title,
                    flag = Image.fromDtoList(it.images),
                    score = matchResults?.firstOrNull {
                        // The score is taken from the first result whose competitor_id matches
                        // this competitor's id; with no results or no match it stays null.
                        it.competitor_id == competitor.id
                    }?.score
                )
            }
        }
    }
}
