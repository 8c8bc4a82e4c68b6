/*
 * Loads a competition by its id and returns its stage with the given id as a single-table stage.
 */
package com.talnemex.v3.interactors.competitions

import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.items.CompetitionItem
import com.talnemex.v3.items.Stage
import rx.Single

class CompetitionStageInteractor(private val competitionId: String, private val stageId: String) : SingleUseCase<Stage.SingleTableStage, RxUseCases> {

    private val competitionLoader = LoadCompetitionInteractor()

    override fun execute(params: RxUseCases): Single<Stage.SingleTableStage> =
        competitionLoader.execute(competitionId)
            .map { it.findStage() }

    /**
     * If no stage matches, or the match is another kind of Stage, the cast throws and the Single
     * fails with that error.
     */
    private fun CompetitionItem.findStage() = stages.find { it.id == stageId } as Stage.SingleTableStage
}
