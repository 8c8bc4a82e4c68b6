/*
 * Returns the wrapped item from a related-context wrapper, as a function object.
 */
package com.talnemex.utils

import com.talnemex.features.player.related.WithRelatedContextItem

internal object RelatedItemExtractor : (WithRelatedContextItem<*>) -> Any? {
    override fun invoke(item: WithRelatedContextItem<*>): Any? {
        return item.item
    }
}
