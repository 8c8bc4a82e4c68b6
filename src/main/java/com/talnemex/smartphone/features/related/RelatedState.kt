/*
 * Models the related-content section as either empty or a titled list of items.
 */
package com.talnemex.smartphone.features.related

import com.talnemex.v3.items.HasContentIdentity

sealed class RelatedState {
    object Empty : RelatedState()
    data class Content(val items: List<HasContentIdentity>, val title: String) : RelatedState()
}
