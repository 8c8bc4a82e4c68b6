/*
 * Presents a page built from blocks. Its state is observed through nested interactors (profile
 * scope, offline awareness, paged blocks, cached items), and each state is pushed to the view.
 * End-of-list requests the next chunk. Future program events toggle reminders, and vote-offer
 * answers are recorded and may open the market page or feedback.
 */
package com.talnemex.v3.presenter

import com.talnemex.v3.contract.BlocksPageActions
import com.talnemex.v3.contract.BlocksPageView2
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.utils.UserVoteHelper
import com.talnemex.v3.interactors.AddReminderInteractor
import com.talnemex.v3.interactors.DeleteReminderInteractor
import com.talnemex.v3.interactors.OfflineAwareInteractor
import com.talnemex.v3.interactors.offers.CachedItemsInteractor
import com.talnemex.v3.interactors.pages.blocks.ObserveBlocksPageStateInteractor
import com.talnemex.v3.interactors.pages.blocks.PageBlocksInteractor
import com.talnemex.v3.interactors.paging.ProfileScopedInteractor
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.VoteOfferState

class BlocksPagePresenter(private val page: PageItem.Blocks)
    : MvpPresenter<BlocksPageView2>(), BlocksPageActions {
    /**
     * Wrapped from the outside in; each peekInteractor call steps one layer inward, and it may
     * return null.
     */
    private val observeState = ProfileScopedInteractor {
        OfflineAwareInteractor {
            PageBlocksInteractor {
                ObserveBlocksPageStateInteractor(CachedItemsInteractor())
            }
        }
    }

    private val futureEventInteractor = AddReminderInteractor()
    private val reminderInteractor = DeleteReminderInteractor()

    override fun onViewAttached() {
        super.onViewAttached()
        // Steps three layers down to clear outdated segments before observing starts. If any layer
        // returns null, the clear is skipped.
        observeState.peekInteractor()?.peekInteractor()?.peekInteractor()?.clearOutdatedSegments()
        runWhenViewAttached(observeState.toTask(page) { content ->
            view?.showState(content)
        })
    }

    override fun stopObserving() {
        observeState.reset()
    }

    override fun onEndReached() {
        // The offline-aware layer passes the request on to the paged blocks loader.
        observeState.peekInteractor()?.requestNextChunk()
    }

    override fun onEvent(event: ProgramEventInfoItem) {
        when (event.type) {
            // An event without a reminder gets one added, and an event that has one gets it
            // deleted. Other event types are ignored.
            EventType.FUTURE -> runWhenAlive(futureEventInteractor.toTask(event))
            EventType.FUTURE_WITH_REMINDER -> runWhenAlive(reminderInteractor.toTask(event))
            else -> {
            }
        }
    }

    override fun onVoteOfferClosed(state: VoteOfferState) {
        // Closing the offer is recorded as a negative answer.
        UserVoteHelper.onOfferAnswered(false)
    }

    override fun onVoteOffer(state: VoteOfferState) {
        // Any chosen state counts as a positive answer. Only vote and feedback navigate, and a
        // null router skips navigation.
        UserVoteHelper.onOfferAnswered(true)
        when (state) {
            VoteOfferState.STATE_VOTE -> view?.getRouter()?.openMarketPage()
            VoteOfferState.STATE_FEEDBACK -> view?.getRouter()?.showFeedback()
            else -> {
            } // do nothing
        }
    }
}
