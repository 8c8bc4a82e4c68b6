/*
 * Presenter for the series details stub. It fetches the base VOD info for seriesId through
 * SeriesBaseVodInfoInteractor and passes it to the view contract, keeping the result in vodInfo
 * for later attachments.
 */
package com.talnemex.smartphone.screens.seriesDetailsStub

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTaskWithDefaults
import com.talnemex.v3.interactors.series.SeriesBaseVodInfoInteractor
import com.talnemex.v3.items.BaseVodInfo

class SeriesDetailsStubPresenter(
    private val seriesId: String
) : MvpPresenter<SeriesDetailsStubViewContract>() {

    private val interactor = SeriesBaseVodInfoInteractor()
    private var vodInfo: BaseVodInfo? = null

    override fun onViewAttached() {
        super.onViewAttached()

        // Details are loaded only once; afterwards the cached info is shown
        vodInfo?.also {
            view?.showVodInfo(it)
        } ?: run {
            loadDetails()
        }
    }

    /**
     * A new load starts on each attach until vodInfo is set, so an attach while a load is still
     * running starts another.
     */
    private fun loadDetails() {
        runWhenViewAttached(
            interactor.toTaskWithDefaults(seriesId) {
                // The info is cached before it is shown, so a later attach displays it even if
                // view is null at this point.
                vodInfo = it
                view?.showVodInfo(it)
            }
        )
    }
}
