package com.talnemex.eventbasedplayer.state

/**
 * The stream's quality choices and its audio and subtitle languages.
 */
data class TracksInfo(
    val tracks: List<Track>,
    val audioLanguages: List<PlayerLanguage>,
    val subtitles: List<PlayerLanguage>
) {
    val bandwidths: List<Track> get() = tracks

    /** A quality other than auto is chosen. */
    fun hasSelectedTrack(): Boolean = tracks.any { it.isSelected && !it.isAuto }

    /** Sound without video: no quality choices but audio tracks. */
    val isAudioOnly: Boolean get() = tracks.isEmpty() && audioLanguages.isNotEmpty()
}
