package com.talnemex.libmediaplayercommon.base.player

/**
 * Quality-of-service sample of the running stream: bandwidths (kB/s), network times (ms) and the
 * buffer fill.
 */
class PlayerQOS {
    /** The figures a QOS sample carries; EMPTY names none. */
    enum class ID {
        EMPTY,
        STREAM_BANDWIDTH,
        NET_BANDWIDTH,
        NET_CONNECT_TIME,
        NET_NAME_LOOKUP_TIME,
        NET_START_TRANSFER_TIME,
        NET_TOTAL_TIME,
        BUFFER_PERCENTS,
        BUFFER_MILI_SECONDS
    }

    var streamBandwidth = 0
    var netBandwidth = 0
    var connectTime = 0
    var nameLookupTime = 0
    var startTransferTime = 0
    var totalTime = 0
    var bufferPercents = 0
    var bufferMillis = 0
    /** Buffered time in ms, as the playback trackers read it. */
    val bufferingTime: Int
        get() = bufferMillis
    /** Bitrate of the played track. */
    var bitrate = 0
    var bytes = 0L
    var quality = 0

    fun valueFor(id: ID): Int = when (id) {
        ID.EMPTY -> 0
        ID.STREAM_BANDWIDTH -> streamBandwidth
        ID.NET_BANDWIDTH -> netBandwidth
        ID.NET_CONNECT_TIME -> connectTime
        ID.NET_NAME_LOOKUP_TIME -> nameLookupTime
        ID.NET_START_TRANSFER_TIME -> startTransferTime
        ID.NET_TOTAL_TIME -> totalTime
        ID.BUFFER_PERCENTS -> bufferPercents
        ID.BUFFER_MILI_SECONDS -> bufferMillis
    }

    fun copyFrom(other: PlayerQOS) {
        streamBandwidth = other.streamBandwidth
        netBandwidth = other.netBandwidth
        connectTime = other.connectTime
        nameLookupTime = other.nameLookupTime
        startTransferTime = other.startTransferTime
        totalTime = other.totalTime
        bufferPercents = other.bufferPercents
        bufferMillis = other.bufferMillis
        bitrate = other.bitrate
        bytes = other.bytes
        quality = other.quality
    }

    override fun equals(other: Any?): Boolean =
        other is PlayerQOS && ID.values().all { valueFor(it) == other.valueFor(it) } &&
            bitrate == other.bitrate && bytes == other.bytes && quality == other.quality

    override fun hashCode(): Int = ID.values().fold(bitrate) { acc, id -> acc * 31 + valueFor(id) }

    /** Receives every new QOS sample of the player. */
    fun interface QosListener {
        fun onQos(qos: PlayerQOS)
    }
}
