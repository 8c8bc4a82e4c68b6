package com.talnemex.difflist

import java.util.Locale

/**
 * normalizedKey is rawKey lowercased with Locale.ROOT, falling back to id when rawKey is null or
 * blank.
 */
interface ItemKey : Identifiable {
    val rawKey: String?

    val normalizedKey: String
        get() = rawKey
            ?.lowercase(Locale.ROOT)
            ?.takeIf { it.isNotBlank() }
            ?: id

    companion object {
        /**
         * Returns the object itself if it is already an ItemKey, otherwise wraps its id.
         */
        fun of(identity: Identifiable): ItemKey = identity.takeIf { it is ItemKey } as? ItemKey
            ?: fromId(identity.id)

        // Initializers below refer to the function parameter, not to the object's own property.
        fun fromId(id: String): ItemKey = object : ItemKey {
            override val rawKey: String? = id
            override val id: String = id
        }
    }
}
