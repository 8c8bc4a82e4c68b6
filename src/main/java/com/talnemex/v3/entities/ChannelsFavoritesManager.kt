/*
 * Single FavoritesManager instance scoped to the channels content type.
 */
package com.talnemex.v3.entities

import com.talnemex.v3.items.ContentType

object ChannelsFavoritesManager : FavoritesManager(ContentType.CHANNELS)
