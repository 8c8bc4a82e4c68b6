/*
 * Unwraps a WithRelatedContextItem to its inner item, which both channel matchers then
 * class-check.
 */
package com.talnemex.utils

import com.talnemex.features.player.related.WithRelatedContextItem

object RelatedValueGetter : (WithRelatedContextItem<*>) -> Any? {

    override fun invoke(item: WithRelatedContextItem<*>): Any? {
        return item.item
    }
}
