package com.talnemex.v3.items

/**
 * What a channel shows at a moment: still loading, an event, or nothing.
 */
sealed class EpgInfo {
    object Loading : EpgInfo()

    data class WithEvent(val event: RawEventItem) : EpgInfo()

    object WithoutEvent : EpgInfo()
}
