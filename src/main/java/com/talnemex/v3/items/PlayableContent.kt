package com.talnemex.v3.items

import com.talnemex.difflist.ItemKey
import java.io.Serializable

/**
 * Something the player can play: its id and kind, the DRMs its stream may use, and what the
 * player shows about it.
 */
data class PlayableContent(
    override val id: String,
    override val rawKey: String?,
    val type: Type,
    val allowedDrms: List<String>,
    val title: String,
    val subtitle: String? = null,
    val logo: Image? = null,
    val logoSquared: Image? = null,
    val preview: Image? = null,
    val poster: Image? = null,
    val artist: String? = null,
    /** A hint for the player about the kind of stream; null lets the player decide. */
    val playbackHint: Int? = null
) : ItemKey, Serializable {

    val contentIdentity: ContentIdentity
        get() = ContentIdentity(id, type.identityType)

    val identity: ContentIdentity
        get() = contentIdentity

    /** Channels and radio play live. */
    val isLive: Boolean
        get() = type == Type.CHANNEL || type == Type.RADIO_STATION

    val primaryImage: Image?
        get() = preview ?: poster

    val secondaryImage: Image?
        get() = logo ?: logoSquared

    val fallbackImage: Image?
        get() = poster ?: logo

    /** The kind of stream; apiType is the resource name in the stream and access requests. */
    enum class Type(val apiType: String, val identityType: ContentIdentity.Type) {
        CHANNEL("channels", ContentIdentity.Type.CHANNEL),
        CATCHUP("program_events", ContentIdentity.Type.EVENT),
        MOVIE("movies", ContentIdentity.Type.MOVIE),
        EPISODE("episodes", ContentIdentity.Type.EPISODE),
        AUDIOSHOW("audio_shows", ContentIdentity.Type.AUDIOSHOW),
        AUDIOSHOW_PART("audio_show_parts", ContentIdentity.Type.AUDIOSHOW_PART),
        RADIO_STATION("radio_stations", ContentIdentity.Type.RADIO_STATION),
        NEWS("news", ContentIdentity.Type.NEWS),
        HIGHLIGHT("match_highlights", ContentIdentity.Type.HIGHLIGHT),
        TRAILER("trailers", ContentIdentity.Type.TRAILER)
    }

    companion object {
        fun fromTrailer(trailer: TrailerItem) = PlayableContent(
            id = trailer.id,
            rawKey = trailer.id,
            type = Type.TRAILER,
            allowedDrms = trailer.allowedDrms,
            title = trailer.title,
            preview = trailer.preview
        )

        fun fromMatchHighlight(highlight: MatchHighlightItem) = PlayableContent(
            id = highlight.id,
            rawKey = highlight.id,
            type = Type.HIGHLIGHT,
            allowedDrms = highlight.allowedDrms,
            title = highlight.title,
            subtitle = highlight.description,
            preview = highlight.image
        )
    }
}
