package com.talnemex.libhud

import android.os.Bundle
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import rx.Single

/**
 * An item the HUD can switch to, which loads its stream on demand.
 */
interface PlayableContent {
    val id: String
    val metadata: ContentMetadata
    val extras: Bundle?

    fun getStream(): Single<StreamSource>
}
