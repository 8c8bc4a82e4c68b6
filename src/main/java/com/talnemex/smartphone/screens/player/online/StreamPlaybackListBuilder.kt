/*
 * A stateless function object that builds the playback listeners for a stream and its content by
 * delegating to ContentListBuilder, usable wherever such a two-argument function is expected.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.utils.ContentListBuilder
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import app.player.core.events.listener.PlaybackListener

internal object StreamPlaybackListBuilder : (StreamItem, PlayableContent) -> List<PlaybackListener> {
    override fun invoke(stream: StreamItem, playableContent: PlayableContent): List<PlaybackListener> =
            ContentListBuilder.buildStreamList(stream, playableContent)
}
