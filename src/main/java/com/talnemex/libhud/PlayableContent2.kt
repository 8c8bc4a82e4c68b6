package com.talnemex.libhud

import android.os.Bundle
import com.talnemex.libmediaplayercommon.base.player.StreamSource
import rx.Single

/**
 * A related item of the HUD's play queue, which loads its stream when it is picked.
 */
interface PlayableContent2 {
    val id: String

    fun getStreamSources(): Single<StreamSource>

    fun getExtras(): Bundle?

    fun getMetadata(): ContentMetadata
}
