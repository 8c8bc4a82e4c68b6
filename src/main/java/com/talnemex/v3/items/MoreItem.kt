package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * The "more" button under a competition stage's list.
 */
data class MoreItem(
    val stage: Stage.SingleTableStage?,
    val hasMore: Boolean
) : Identifiable {
    override val id: String
        get() = "more_${stage?.id}"
}
