package com.talnemex.v3.dto

import java.io.Serializable

/** A blackout of a channel: a time span in which live and/or catchup playback is not allowed. */
data class ShortBlackoutDto(
    val id: String = "",
    val startAt: String = "",
    val endAt: String = "",
    val catchupAvailable: Boolean = false,
    val liveAvailable: Boolean = false,
    val message: String? = null,
    val channel: ShortChannelDto = ShortChannelDto()
) : Serializable
