/*
 * Unwraps the item held by a related-content wrapper, whatever its type.
 */
package com.talnemex.utils

import com.talnemex.features.player.related.WithRelatedContextItem

val RelatedContentItemGetter = { it: WithRelatedContextItem<*> -> it.item }
