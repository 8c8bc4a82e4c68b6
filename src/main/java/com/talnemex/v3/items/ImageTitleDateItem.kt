package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import java.util.Date

/**
 * A card with a picture, a title and a date; special cards open in their own way.
 */
data class ImageTitleDateItem(
    val identity: ContentIdentity,
    val image: Image?,
    val title: String,
    val date: Date?,
    val isSpecial: Boolean = false
) : Identifiable {
    override val id: String
        get() = identity.id
}
