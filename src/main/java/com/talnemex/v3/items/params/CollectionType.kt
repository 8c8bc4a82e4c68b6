package com.talnemex.v3.items.params

/**
 * Kind of a collection, which decides the request that loads its items and how they are shown.
 */
enum class CollectionType {
    CHANNEL_PREVIEW,
    CHANNEL_LOGO,
    MOVIE_PREVIEW,
    MOVIE_POSTER,
    SERIES_POSTER,
    AUDIO_SHOWS,
    RADIO_STATIONS,
    NEWS,
    EVENTS,
    MATCHES_AND_HIGHLIGHTS
}
