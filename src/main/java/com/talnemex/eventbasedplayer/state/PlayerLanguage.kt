package com.talnemex.eventbasedplayer.state

import com.talnemex.libmediaplayercommon.base.player.PlayerTrackInfo

/**
 * An audio or subtitle language offered by the stream.
 */
data class PlayerLanguage(
    val code: String,
    val name: String,
    val type: Type,
    val isSelected: Boolean = false,
    /** The default entry: the stream's own audio, or subtitles off. */
    val isDefault: Boolean = false
) {
    enum class Type {
        AUDIO,
        SUBTITLES
    }

    val languageCode: String? get() = code.takeUnless { it.isEmpty() || it == UNDEFINED || it.contains('-') }

    val languageTag: String? get() = code.takeUnless { it.isEmpty() || it == UNDEFINED }

    companion object {
        private const val UNDEFINED = "und"

        fun audioLanguages(tracks: List<PlayerTrackInfo>): List<PlayerLanguage> =
            tracks.filter { it.isAudioTrack }.map {
                val code = it.language ?: UNDEFINED
                PlayerLanguage(code, it.name ?: code, Type.AUDIO, it.isPlayback, code == UNDEFINED)
            }

        /** The list starts with "subtitles off", selected while no subtitle track plays. */
        fun subtitleLanguages(tracks: List<PlayerTrackInfo>): List<PlayerLanguage> {
            val subtitles = tracks.filter { it.isTimedTextTrack }
            if (subtitles.isEmpty()) return emptyList()
            val off = PlayerLanguage(UNDEFINED, UNDEFINED, Type.SUBTITLES, subtitles.none { it.isPlayback }, true)
            return listOf(off) + subtitles.map {
                val code = it.language ?: UNDEFINED
                PlayerLanguage(code, it.name ?: code, Type.SUBTITLES, it.isPlayback)
            }
        }
    }
}
