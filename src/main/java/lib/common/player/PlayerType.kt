package lib.common.player

/** Which kind of player a player-info document is fetched for. */
enum class PlayerType {
    AUDIO_VIDEO
}
