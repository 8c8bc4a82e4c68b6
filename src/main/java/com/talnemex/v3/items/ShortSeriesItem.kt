package com.talnemex.v3.items

/**
 * A series in a list; the list key is its slug.
 */
interface ShortSeriesItem : ShortVodItem {
    val identity: ContentIdentity
    val slug: String
    val deeplink: String?
    val packageId: String?

    override val contentIdentity: ContentIdentity
        get() = identity

    override val rawKey: String?
        get() = slug
}
