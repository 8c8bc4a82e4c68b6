package com.talnemex.v3.dto

import java.io.Serializable

/** The ad settings of a stream as the ad player uses them. */
data class AdsParamsItem(
    val adUrlTemplate: String,
    val preRollCount: Int?,
    val midRoll: MidRollParams?
) : Serializable {

    /** Playback positions (seconds) at which a mid-roll ad is due, in ascending order. */
    data class MidRollParams(val positions: List<Int>) : Serializable {
        /** The index of the last position not after [position], or -1 when none is reached yet. */
        fun getLastIndexBeforePosition(position: Int): Int = positions.indexOfLast { it <= position }
    }

    companion object {
        /** Null when the stream has no ads or no ad URL template. */
        fun from(dto: StreamDto.AdsDto?): AdsParamsItem? {
            val template = dto?.urlTemplate?.takeIf { it.isNotBlank() } ?: return null
            return AdsParamsItem(
                adUrlTemplate = template,
                preRollCount = dto.preRollCount,
                midRoll = dto.midRollOffsetsSec?.takeIf { it.isNotEmpty() }?.let { MidRollParams(it.sorted()) }
            )
        }
    }
}
