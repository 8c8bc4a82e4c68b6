/*
 * Builds media players by reflectively calling the no-argument constructor of the class set
 * through setPlayerClass, which must be called before create to take effect. If construction
 * throws, the error is logged and a plain MediaPlayerProxy is returned.
 */
package app.player

import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.utils.DebugLog

object PlayerFactory {
    private var playerClass: Class<out MediaPlayerProxy> = MediaPlayerProxy::class.java

    @JvmStatic
    fun create(): MediaPlayerProxy {
        return try {
            playerClass.newInstance()
        } catch (exception: Exception) {
            DebugLog.logException(this, exception)
            MediaPlayerProxy()
        }
    }

    @JvmStatic
    fun setPlayerClass(playerClass: Class<out MediaPlayerProxy>) {
        this.playerClass = playerClass
    }
}
