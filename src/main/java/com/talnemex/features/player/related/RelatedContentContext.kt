/*
 * Serializable sealed set of contexts: none, a collection identified by id, or favorites.
 */
package com.talnemex.features.player.related

import java.io.Serializable

sealed class RelatedContentContext : Serializable {
    object Empty : RelatedContentContext()
    class Collection(val id: String) : RelatedContentContext()
    object Favorites : RelatedContentContext()
}
