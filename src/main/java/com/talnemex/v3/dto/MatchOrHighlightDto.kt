package com.talnemex.v3.dto

/** An item of a matches-and-highlights collection; the JSON "object" field picks the kind (see ApiUtils.GSON). */
sealed class MatchOrHighlightDto {
    data class Match(val item: MatchDto) : MatchOrHighlightDto()
    data class Highlight(val item: MatchHighlightDto) : MatchOrHighlightDto()
}
