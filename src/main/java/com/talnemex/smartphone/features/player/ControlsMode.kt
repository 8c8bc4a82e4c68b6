package com.talnemex.smartphone.features.player

/** Which part of the player controls is on screen. */
enum class ControlsMode {
    HIDDEN,
    PLAYBACK,
    RELATED,
    OPTIONS,
    BANDWIDTH_SELECTION,
    AUDIO_LANGUAGE_SELECTION,
    SUBTITLE_LANGUAGE_SELECTION,
    SLEEP_TIMER_SELECTION,
    TUTORIAL,
    SCREEN_LOCKED,
    VOLUME,
    BRIGHTNESS
}
