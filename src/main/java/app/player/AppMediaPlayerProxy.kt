package app.player

import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy

/**
 * The player class the app installs (PlayerFactory): the base proxy leaves prepare and reload to it.
 * prepare keeps a prepared player for another surface (the HUD, the player screen) and fails when there
 * is none; reload opens the current stream again on the wrapped player, from its current position.
 */
class AppMediaPlayerProxy : MediaPlayerProxy() {
    override fun prepare() {
        check(canBeDetached())
    }

    override fun reload() {
        checkNotNull(player).setDataSourceUrl(checkNotNull(dataSource).uri)
    }
}
