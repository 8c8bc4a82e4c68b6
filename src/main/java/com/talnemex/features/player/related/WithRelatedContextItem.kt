/*
 * Pairs an item with its RelatedContentContext while exposing the item's own id and
 * contentIdentity, so the pair can stand in for HasContentIdentity.
 */
package com.talnemex.features.player.related

import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.HasContentIdentity

data class WithRelatedContextItem<T : HasContentIdentity>(
    val item: T,
    val relatedContentContext: RelatedContentContext
) : HasContentIdentity {
    override val id: String
        get() = item.id
    override val contentIdentity: ContentIdentity
        get() = item.contentIdentity
}
