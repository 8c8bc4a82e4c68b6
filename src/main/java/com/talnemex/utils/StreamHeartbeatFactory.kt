/*
 * Assembles every playback listener for a stream: analytics clients, an optional single heartbeat,
 * one listener per multiple-heartbeat entry, and a final stop action. Each optional part is
 * skipped when its stream field is null, so the smallest result is a list holding only the stop
 * action.
 */
package com.talnemex.utils

import app.player.core.events.listener.PlaybackAdapter
import app.player.core.events.listener.PlaybackListener
import com.talnemex.heartbeat.HeartbeatService
import com.talnemex.heartbeat.MultipleHeartbeatService
import com.talnemex.v3.entities.utils.ChangeCounter
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem

object StreamHeartbeatFactory {
    fun createAllClients(stream: StreamItem, content: PlayableContent): List<PlaybackListener> =
            mutableListOf<PlaybackListener>().apply {
                // Analytics listeners go first and the stop action goes last, so if listeners are
                // invoked in list order, ChangeCounter is bumped only after the others have seen
                // the stop.
                buildStreamClients(stream, content)?.let { if (it.isNotEmpty()) addAll(it) }
                createHeartbeat(stream)?.let(::add)
                createMultipleHeartbeats(stream)?.forEach(::add)
                add(createStopAction())
            }

    private fun createStopAction(): DeferredStopAction {
        return DeferredStopAction()
    }

    /**
     * The slug passed to analytics is the content's rawKey, or its id when rawKey is null.
     */
    private fun buildStreamClients(stream: StreamItem, content: PlayableContent?): List<PlaybackListener>? =
            content?.let { StreamAnalyticsProvider.createClients(stream, it.rawKey ?: it.id) }

    private fun createHeartbeat(streamItem: StreamItem): PlaybackListener? =
            streamItem.heartbeat?.let {
                HeartbeatService.create(it.url, it.intervalMs)
            }

    /**
     * Every entry shares the stream's drmProtected flag but keeps its own name, interval and URL
     * for each event.
     */
    private fun createMultipleHeartbeats(streamItem: StreamItem): List<PlaybackListener>? =
            streamItem.multipleHeartbeats?.map {
                MultipleHeartbeatService.create(
                        it.name,
                        streamItem.drmProtected,
                        it.intervalMillis,
                        it.onStartUrl,
                        it.onHeartbeatUrl,
                        it.onPauseUrl,
                        it.onResumeUrl,
                        it.onRewindUrl,
                        it.onStopUrl
                )
            }

    /**
     * Listens only for stop; each stop increments ChangeCounter by one.
     */
    class DeferredStopAction : PlaybackAdapter() {
        override fun onStop() {
            ChangeCounter.increment()
        }
    }
}
