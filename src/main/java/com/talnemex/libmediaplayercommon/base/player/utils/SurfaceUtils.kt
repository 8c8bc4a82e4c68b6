package com.talnemex.libmediaplayercommon.base.player.utils

import android.app.Activity
import android.media.MediaDrm
import android.media.MediaPlayer
import android.net.Uri
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.talnemex.libmediaplayercommon.base.player.BasePlayer
import com.talnemex.libmediaplayercommon.base.player.MediaPlayerProxy
import com.talnemex.libmediaplayercommon.base.player.SeekPositionStore
import java.util.UUID

/**
 * Surface and player helpers shared by the player screens, the HUD and the preview player.
 */
object SurfaceUtils {
    private val WIDEVINE_UUID = UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L)

    /** Surface mode: 2 and above render on a SurfaceView. */
    private const val SURFACE_MODE = 2

    @Volatile
    private var enabled = false

    @Volatile
    private var scaleMode = 2

    /** Type of the players that PlayerFactory creates. */
    @JvmStatic
    fun getPlayerType(): Int = BasePlayer.PLAYER_TYPE_ANDROID

    @JvmStatic
    fun getMode(): Int = SURFACE_MODE

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    /** Surface diagnostics are shown only once enabled. */
    @JvmStatic
    fun isSupported(): Boolean = enabled

    @JvmStatic
    fun setScaleMode(mode: Int) {
        scaleMode = mode
    }

    @JvmStatic
    fun getSurfaceInfo(): String = "m$SURFACE_MODE/s$scaleMode"

    @JvmStatic
    fun maxPlayersCount(): Int = PlayerCapabilities.getMaxPlayersCount()

    @JvmStatic
    fun isWidevineSupported(): Boolean = try {
        MediaDrm.isCryptoSchemeSupported(WIDEVINE_UUID)
    } catch (throwable: Throwable) {
        false
    }

    /** DRM-protected containers come as DASH, everything else as HLS. */
    @JvmStatic
    fun protocolForDrm(container: String?): String = when (container) {
        "widevine", "playready" -> "dash"
        else -> "hls"
    }

    /** A stream URL's key: the URL without its query. */
    @JvmStatic
    fun sourceKey(url: String?): String? = url?.let { Uri.parse(it).buildUpon().clearQuery().build().toString() }

    /**
     * Keeps the position (ms) a stream of the given duration was left at, so that opening the same
     * source again resumes there.
     */
    @JvmStatic
    fun recordPlayback(sourceId: String, position: Int, duration: Int, key: String?) {
        SeekPositionStore.savePosition(sourceId, position)
    }

    @JvmStatic
    fun configureSurface(player: MediaPlayerProxy) {
        player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT)
    }

    /** Detaches the player from its surface and releases it. */
    @JvmStatic
    fun releaseSurface(player: MediaPlayerProxy?) {
        player ?: return
        try {
            player.setDisplay(null)
        } catch (ignored: Throwable) {
        }
        release(player)
    }

    @JvmStatic
    fun releasePlayer(player: MediaPlayerProxy?) {
        release(player)
    }

    @JvmStatic
    fun release(player: MediaPlayerProxy?) {
        player ?: return
        try {
            if (player.isPlaying) {
                player.stop()
            }
        } catch (ignored: Throwable) {
        }
        try {
            player.release()
        } catch (ignored: Throwable) {
        }
    }

    /** Renews the view's surface: the view is hidden and shown again with its callback re-added. */
    @JvmStatic
    fun recreateSurface(activity: Activity?, surfaceView: SurfaceView?, callback: SurfaceHolder.Callback?) {
        if (activity == null || surfaceView == null) return
        activity.runOnUiThread {
            callback?.let {
                surfaceView.holder.removeCallback(it)
                surfaceView.holder.addCallback(it)
            }
            surfaceView.visibility = View.INVISIBLE
            surfaceView.visibility = View.VISIBLE
        }
    }
}
