/*
 * Loads series details by id and reduces them to the base VOD info model.
 */
package com.talnemex.v3.interactors.series

import com.talnemex.api.Api
import com.talnemex.mvp.usecase.SingleUseCase
import com.talnemex.v3.dto.SeriesDetailsDto
import com.talnemex.v3.items.BaseVodInfo
import rx.Single

class SeriesBaseVodInfoInteractor : SingleUseCase<BaseVodInfo, String> {
    /**
     * The params string is the series id sent to the details request; errors pass through
     * unmapped.
     */
    override fun interact(params: String): Single<BaseVodInfo> =
            Api().seriesDetails(params).map(::mapToBaseVodInfo)
    
    private fun mapToBaseVodInfo(dto: SeriesDetailsDto): BaseVodInfo =
            BaseVodInfo.fromSeriesDto(dto)
}
