package com.talnemex.data.meta

import com.talnemex.data.meta.popup.Popup

/** The meta block of an API reply: paging of a list, and a popup the server asks to show. */
data class Meta(
    val pagination: Pagination = Pagination(),
    val popup: Popup? = null
) {
    /** Which part of a list a reply holds: count items from offset, of total. */
    data class Pagination(
        val offset: Int = 0,
        val limit: Int = 0,
        val count: Int = 0,
        val total: Int = 0
    )
}
