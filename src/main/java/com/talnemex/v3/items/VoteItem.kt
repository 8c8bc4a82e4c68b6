package com.talnemex.v3.items

import app.android.keyed.Keyed
import com.talnemex.v3.dto.VoteDto

/**
 * The user's like or dislike of a piece of content; key is the API value.
 */
enum class VoteItem(override val key: String) : Keyed {
    UP("like"),
    DOWN("dislike");

    companion object {
        /** Null when the user has not voted or the value is unknown. */
        fun fromDto(dto: VoteDto?): VoteItem? = dto?.userVote?.let { vote -> values().find { it.key == vote } }
    }
}
