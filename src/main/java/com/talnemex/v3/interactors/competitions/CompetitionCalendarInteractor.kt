/*
 * Builds a competition's calendar info by loading the competition by its id and then loading the
 * channels it lists. The two loads run in sequence because the channel ids come from the loaded
 * competition. The final info combines the competition's info with the loaded channels.
 */
package com.talnemex.v3.interactors.competitions

import app.items.chunks.ItemsChunk
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.v3.interactors.favorites.GetChannelsByIdsInteractor
import com.talnemex.v3.items.CompetitionCalendarInfo
import com.talnemex.v3.items.CompetitionItem
import com.talnemex.v3.items.ShortChannelItem
import com.talnemex.v3.items.params.PaginatedByIdsParams
import rx.Single

class CompetitionCalendarInteractor(private val competitionId: String) : SingleUseCase<CompetitionCalendarInfo, RxUseCases> {

    private val competitionLoader = LoadCompetitionInteractor()
    private val channelsInteractor = GetChannelsByIdsInteractor()

    override fun execute(params: RxUseCases): Single<CompetitionCalendarInfo> =
            competitionLoader.execute(competitionId)
                    .flatMap { loadCompetitionChannels(it) }

    private fun loadCompetitionChannels(competition: CompetitionItem): Single<CompetitionCalendarInfo> {
        // An empty id list skips the channel request and yields an empty channel list, so a
        // competition without channels still produces calendar info.
        val loadChannels = competition.info.channelsIds.takeIf { it.isNotEmpty() }?.let { ids ->
            channelsInteractor.interact(PaginatedByIdsParams(ids)).map { it.extractChannels() }
        } ?: Single.just(emptyList())

        return loadChannels.map { competition.buildCalendarInfo(it) }
    }

    /**
     * Keeps only the items of the returned chunk and drops any paging data it carries.
     */
    private fun ItemsChunk<*, ShortChannelItem>.extractChannels(): List<ShortChannelItem> = items

    private fun CompetitionItem.buildCalendarInfo(channels: List<ShortChannelItem>): CompetitionCalendarInfo =
            CompetitionCalendarInfo.fromCompetition(this.info, channels)
}
