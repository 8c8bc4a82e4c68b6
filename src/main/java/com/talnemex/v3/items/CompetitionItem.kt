/*
 * Converts a competition DTO into an item holding its info and the stages built from it.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.dto.CompetitionDto

data class CompetitionItem(
    val info: CompetitionInfo,
    val stages: List<Stage>
) : Identifiable {
    override val id = info.id

    companion object {
        fun createFromDto(dto: CompetitionDto): CompetitionItem {
            val info = CompetitionInfo.fromDto(dto)
            // A null stage list gives an empty list, and any stage for which Stage.create returns
            // null is dropped.
            return CompetitionItem(info, dto.stages?.mapNotNull { Stage.create(info.id, it) } ?: emptyList())
        }
    }
}
