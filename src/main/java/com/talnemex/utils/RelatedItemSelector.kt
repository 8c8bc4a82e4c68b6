/*
 * Unwraps the item held by a WithRelatedContextItem, returning it as nullable Any.
 */
package com.talnemex.utils

import com.talnemex.features.player.related.WithRelatedContextItem

val relatedItemSelector: (WithRelatedContextItem<*>) -> Any? = { it.item }
