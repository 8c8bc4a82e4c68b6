package com.talnemex.libmediaplayercommon.base.player

/**
 * A stream type the player can open together with the DRM it uses.
 */
data class StreamInfo(val streamType: String, val drmType: IMediaPlayer.DRMType)
