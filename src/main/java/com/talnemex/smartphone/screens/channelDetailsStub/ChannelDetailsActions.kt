/*
 * Favorite-toggling actions that the channel details view calls on its presenter.
 */
package com.talnemex.smartphone.screens.channelDetailsStub

interface ChannelDetailsActions {
    fun addToFavorites()
    fun removeFromFavorites()
}
