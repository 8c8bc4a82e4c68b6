/*
 * Adds a favorite flag to the short VOD item contract.
 */
package com.talnemex.v3.items

interface ShortMovieItem : ShortVodItem {
    val isFavorite: Boolean
}
