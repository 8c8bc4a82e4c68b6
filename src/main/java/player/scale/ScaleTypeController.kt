/*
 * Holds the player's scale type, stored by enum name in the "scale_type" preference and published
 * through an EventChannel. Observers therefore get the stored value at once and every later
 * change. resolveScale picks the next type in a fixed cycle, and setScaleType both saves and
 * publishes a type.
 */
package player.scale

import com.talnemex.eventbasedplayer.state.PlayerScaleType
import com.talnemex.eventbasedplayer.state.VideoSize
import kotlinx.coroutines.flow.Flow
import player.events.EventChannel
import app.android.preferences.StringPreference

class ScaleTypeController {

    companion object {
        /**
         * Lives in the companion, so every instance reads and writes the same preference.
         */
        private val scaleTypeSetting = StringPreference("scale_type", PlayerScaleType.CENTER_INSIDE.name)
    }

    private val scaleTypeChannel: EventChannel<PlayerScaleType>

    init {
        // A stored name that matches no enum value falls back to CENTER_INSIDE.
        val scaleType = PlayerScaleType.values().find { it.name == scaleTypeSetting.value } ?: PlayerScaleType.CENTER_INSIDE
        scaleTypeChannel = EventChannel(scaleType)
    }

    private fun isAspectDifferent(videoSize: VideoSize, viewSize: VideoSize) : Boolean {
        val videoAspect = videoSize.width.toFloat() / (videoSize.height)
        val viewAspect = viewSize.width.toFloat() / (viewSize.height)
        val diff = Math.abs(videoAspect - viewAspect)
        // The tolerance is 1% of the video aspect. 1920x1080 against 1280x720 differs by 0 and
        // counts as equal. Against 1440x1080 the difference is about 0.44, far above 0.018.
        return diff > 0.01F * videoAspect
    }

    fun observe(): Flow<PlayerScaleType> = scaleTypeChannel.asFlow()

    // Next scale type in the cycle, or null when the video already matches the surface aspect ratio.
    fun resolveScale(videoSize: VideoSize, surfaceSize: VideoSize, currentScale: PlayerScaleType): PlayerScaleType? = if (isAspectDifferent(videoSize, surfaceSize)) {
        when(currentScale){
            PlayerScaleType.CENTER_INSIDE -> PlayerScaleType.CENTER_CROP
            PlayerScaleType.CENTER_CROP -> PlayerScaleType.FIT_XY
            PlayerScaleType.FIT_XY -> PlayerScaleType.CENTER_INSIDE
        }
    } else null

    fun setScaleType(type: PlayerScaleType) {
        scaleTypeSetting.value = type.name
        scaleTypeChannel.accept(type)
    }
}
