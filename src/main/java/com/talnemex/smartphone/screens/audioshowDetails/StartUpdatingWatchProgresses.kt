/*
 * Watches progress for every part of the item by turning the cache's Rx stream into a flow and
 * sending it to a WatchProgressCollector.
 */
package com.talnemex.smartphone.screens.audioshowDetails

import com.talnemex.kotlin.extensions.rx.toFlow
import com.talnemex.v3.entities.WatchProgressCache
import kotlinx.coroutines.flow.emitAll

internal suspend fun startUpdatingWatchProgresses(item: AudioshowDetails, presenter: AudioshowDetailsPresenter) {
    val ids = item.parts.map { it.id }
    // emitAll keeps this call suspended until the flow completes.
    WatchProgressCollector(presenter).emitAll(WatchProgressCache.observeProgresses(ids).toFlow())
}
