/*
 * Presenter for a TV guide grid. Channel and event data flow through a guide state holder, which
 * is loaded through an offline fallback loader. View interactions such as scrolling, selection and
 * loading are forwarded into that state. Each attach starts the loader as a task that pushes every
 * state to the view. Unless skipNextRefresh was called just before, the attach also selects the
 * current NTP time.
 */
package com.talnemex.v3.presenter

import com.talnemex.api.Ntp
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTaskWithStartAndError
import com.talnemex.mvp.usecase.RxUseCases
import com.talnemex.mvp.usecase.ObservableUseCase
import com.talnemex.tv.guide.core.GuideStatePresenter
import com.talnemex.tv.guide.core.schedule.TvGuideState
import com.talnemex.utils.ConfigLoader
import com.talnemex.v3.entities.events.EventsManager
import com.talnemex.v3.interactors.epg.PeriodEventsInteractor
import com.talnemex.v3.interactors.offline.OfflineFallbackInteractor
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.RawEventItem
import com.talnemex.v3.items.ShortChannelItem
import app.items.chunks.ItemsListState
import com.talnemex.v3.contract.TvGuideContract
import com.talnemex.v3.contract.TvGuideInteractions
import java.util.Date

class TvGuidePresenter : MvpPresenter<TvGuideContract>(), TvGuideInteractions {
    /**
     * Network-synced clock; both event mapping and the attach-time jump read it, so items and
     * selection share one notion of now.
     */
    private val ntp = Ntp.getInstance(applicationContext)

    private val tvGuideState: GuideStatePresenter<ShortChannelItem, ProgramEventItem, RawEventItem> = GuideStatePresenter(
            EventsManager.cache,
            { channel, events ->
                val now = Date(ntp.currentTime)
                // Now is taken once per mapping call, so all events of one channel batch are
                // marked against the same instant.
                events.map { ProgramEventItem.fromRawAndChannel(it, channel, now) }
            },
            PeriodEventsInteractor(),
            ConfigLoader.config2.epgPageDaysBackward,
            ConfigLoader.config2.epgPageDaysForward
    )

    /**
     * Loads through the guide state, with an empty guide state as the fallback value.
     */
    private val tvGuideLoader = OfflineFallbackInteractor(tvGuideState, TvGuideState.empty(false))

    /**
     * One-shot flag: skipNextRefresh clears it, and the next attach sets it back to true.
     */
    private var refreshOnAttach = true

    override fun setSelectedTime(time: Date) {
        tvGuideState.setSelectedTime(time)
    }

    fun setInteractor(interactor: ObservableUseCase<ItemsListState<ShortChannelItem>, RxUseCases>) {
        tvGuideState.setChannelsInteractor(interactor)
    }

    override fun skipNextRefresh() {
        refreshOnAttach = false
    }

    override fun setScrollIdle(isIdle: Boolean) {
        tvGuideState.setScrollIdle(isIdle)
    }

    override fun onEventSelected(event: ProgramEventItem) {
        tvGuideState.setEventStartTime(event.startAt)
    }

    override fun setEventsLoading(isLoading: Boolean) {
        tvGuideState.setLoading(isLoading)
    }

    override fun onViewAttached() {
        super.onViewAttached()
        runWhenViewAttached(tvGuideLoader.toTaskWithStartAndError { view?.showState(it) })

        // Jump to the current time unless a single refresh was skipped
        if (refreshOnAttach)
            setSelectedTime(Date(ntp.currentTime))
        else
            refreshOnAttach = true
    }

    override fun onScrollPositionChanged(firstVisible: Int, lastVisible: Int) {
        tvGuideState.onScrollPositionChanged(firstVisible, lastVisible)
    }
}
