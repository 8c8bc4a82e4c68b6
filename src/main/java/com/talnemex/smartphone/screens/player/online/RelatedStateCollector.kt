/*
 * Bridges a RelatedState flow to the presenter: each emitted state is forwarded, in order, to
 * onRelatedStateChanged on the collecting coroutine.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.smartphone.features.related.RelatedState
import kotlinx.coroutines.flow.FlowCollector

class RelatedStateCollector(
        private val presenter: OnlinePlayerScreenPresenter
) : FlowCollector<RelatedState> {
    override suspend fun emit(value: RelatedState) {
        presenter.onRelatedStateChanged(value)
    }
}
