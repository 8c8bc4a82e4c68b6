/*
 * Fetches a competition by id from Api and converts the DTO with CompetitionItem.createFromDto.
 * Request errors reach the subscriber as errors of the Single.
 */
package com.talnemex.v3.interactors.competitions

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.CompetitionDto
import com.talnemex.v3.items.CompetitionItem
import rx.Single

class LoadCompetitionInteractor : SingleUseCase<CompetitionItem, String> {

    override fun execute(params: String): Single<CompetitionItem> =
        Api().competition(params).map { it.toCompetitionItem() }

    private fun CompetitionDto.toCompetitionItem(): CompetitionItem = CompetitionItem.createFromDto(this)
}
