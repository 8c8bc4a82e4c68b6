package com.talnemex.analytics

/** The kind of resource an analytics event is about, with the value the event carries. */
enum class ResourceType(val value: String) {
    CHANNEL("channel"),
    MOVIE("movie"),
    SERIES("series"),
    EVENT("event"),
    MATCH("match"),
    HIGHLIGHT("highlight"),
    AUDIOSHOW("audioshow"),
    RADIO("radio"),
    NEWS("news"),
    TRAILER("trailer"),
    COLLECTION("collection"),
    OTHER("other")
}
