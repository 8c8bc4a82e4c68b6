/*
 * Common read-only shape for short VOD cards. By default title returns name and subtitle is null,
 * though implementers may override either.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import java.io.Serializable
import java.util.Date

interface ShortVodItem : ItemKey, HasContentIdentity, Titled, Serializable {
    val name: String

    override val title: String
        get() = name

    override val subtitle: String?
        get() = null

    val poster: Image?
    val studioLogo: Image?
    val catalogLogo: Image?
    val marker: Marker?
    val firstGenre: String?
    val releaseDate: Date?
}
