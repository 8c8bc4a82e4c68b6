/*
 * Stores each segment it receives in the interactor's segmentsCache under its block type, with the
 * timestamp fixed at construction, replacing any earlier entry.
 */
package com.talnemex.v3.interactors.pages.blocks

import com.talnemex.v3.items.PageBlockType
import rx.functions.Action1

internal class PageStateSaver<T>(
        private val interactor: ObserveBlocksPageStateInteractor,
        private val blockType: PageBlockType,
        private val timestamp: Long
) : Action1<T> {
    override fun call(segment: T) {
        interactor.segmentsCache[blockType] = ObserveBlocksPageStateInteractor.CachedSegment(segment, timestamp)
    }
}
