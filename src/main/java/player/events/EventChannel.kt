/*
 * Adapts ValueConsumer to a conflated broadcast channel. Only the latest accepted value is kept,
 * and each Flow from asFlow starts with that value, if one exists.
 */
package player.events

import com.talnemex.eventbasedplayer.ValueConsumer
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

class EventChannel<T> : ValueConsumer<T> {
    private val channel = ConflatedBroadcastChannel<T>()

    constructor()

    constructor(initialValue: T) : this() {
        accept(initialValue)
    }

    override fun accept(value: T) {
        channel.offer(value)
    }

    fun asFlow(): Flow<T> = channel.asFlow()
}
