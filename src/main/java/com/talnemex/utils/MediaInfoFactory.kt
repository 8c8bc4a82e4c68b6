/*
 * Converts a playable item and its stream into a Cast MediaInfo, and reads values back out of the
 * custom data of a MediaInfo. toMediaInfo picks the stream type and media type from the item type,
 * adds the title, subtitle and three images, and attaches the JSON built by buildCustomData. If
 * that JSON fails to build, no MediaInfo is returned. Image URLs are requested from RemoteImage at
 * sizes taken from the screen and a dimension resource, and the last path segment of each URL is
 * re-encoded. getContentId and getContentType read the "id" and "object" keys that buildCustomData
 * writes.
 */
package com.talnemex.utils

import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import com.talnemex.app.TvApplication
import com.talnemex.libdeviceutils.DeviceUtils
import com.talnemex.smartphone.DimenRes
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.items.StreamItem
import com.talnemex.widgets.RemoteImage
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object MediaInfoFactory {

    private val mimeTypes = hashMapOf(
        "mss" to "application/vnd.ms-sstr+xml",
        "dash" to "application/dash+xml"
    )

    fun toMediaInfo(item: PlayableContent, stream: StreamItem): MediaInfo? {
        // Only channels are live. Every other type, catchup included, is sent as buffered.
        val isLive = item.type == PlayableContent.Type.CHANNEL

        val typeInt = if (isLive) MediaInfo.STREAM_TYPE_LIVE else MediaInfo.STREAM_TYPE_BUFFERED

        // News, trailers, highlights, catchup, audio and radio all map to the generic media type.
        val contentTypeInt = when (item.type) {
            PlayableContent.Type.MOVIE -> MediaMetadata.MEDIA_TYPE_MOVIE
            PlayableContent.Type.EPISODE -> MediaMetadata.MEDIA_TYPE_TV_SHOW
            else -> MediaMetadata.MEDIA_TYPE_GENERIC
        }

        val metadata = MediaMetadata(contentTypeInt)
        item.title?.let { metadata.putString("com.google.android.gms.cast.metadata.TITLE", it) }
        item.subtitle?.let { metadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", it) }

        val logo = item.logo
        val logoSquared = item.logoSquared
        // The square image falls back to the wide logo. If both are null, addImages adds images
        // with empty URIs.
        val imageSquared = logoSquared ?: item.logo
        addImages(metadata, logo, imageSquared)

        // Protocols other than mss and dash get the HLS MIME type.
        return buildCustomData(item, stream)?.let { customData ->
            MediaInfo.Builder(stream.url)
                .setContentType(mimeTypes[stream.protocol] ?: "application/x-mpegURL")
                .setStreamType(typeInt)
                .setMetadata(metadata)
                .setCustomData(customData)
                .build()
        }
    }

    fun getContentId(info: MediaInfo?): String? =
            try {
                // getString throws when the key is missing, and the catch turns that into null. A
                // null info or a null customData also gives null.
                info?.customData?.getString("id")
            } catch (e: JSONException) {
                DebugLog.logErrorWithTag("MediaInfoUtils", e)
                null
            }

    fun getContentType(info: MediaInfo?): String? =
            try {
                info?.customData?.getString("object")
            } catch (e: JSONException) {
                DebugLog.logErrorWithTag("MediaInfoUtils", e)
                null
            }

    private fun buildCustomData(content: PlayableContent, t: StreamItem): JSONObject? {
        // This when has no else branch, so every value of the type enum must have a case here.
        // Adding a new type stops compilation until it is mapped.
        val type = when (content.type) {
            PlayableContent.Type.CHANNEL -> "channel"
            PlayableContent.Type.MOVIE -> "movie"
            PlayableContent.Type.NEWS -> "news"
            PlayableContent.Type.EPISODE -> "episode"
            PlayableContent.Type.TRAILER -> "trailer"
            PlayableContent.Type.HIGHLIGHT -> "highlight"
            PlayableContent.Type.CATCHUP -> "event"
            // Both audioshow types send the same value.
            PlayableContent.Type.AUDIOSHOW,
            PlayableContent.Type.AUDIOSHOW_PART -> "audioshow"
            PlayableContent.Type.RADIO_STATION -> "radio_station"
        }
        try {
            val res = JSONObject()
            res.put("object", type)
            res.put("id", content.id)
            res.put("licenseUrl", t.licenseServer)
            res.put("protectionSystem", t.drmType)
            // is_live comes from content.isLive, not from the CHANNEL check that toMediaInfo uses
            // for the stream type.
            res.put("is_live", content.isLive)
            // The single heartbeat and the heartbeat list are separate keys, so either, both or
            // neither may be present.
            t.heartbeat?.run {
                res.put("heartbeat", JSONObject().apply {
                    put("url", url)
                    // Sent in whole seconds, because toSeconds truncates: 30000 ms becomes 30 and
                    // 1500 ms becomes 1.
                    put("interval", TimeUnit.MILLISECONDS.toSeconds(intervalMs))
                })
            }
            t.multipleHeartbeats?.let { heartbeats ->
                res.put("heartbeats", JSONArray().apply {
                    heartbeats.forEach {
                        put(JSONObject().apply {
                            put("name", it.name)
                            // Same truncation to seconds as the single heartbeat. Each entry
                            // carries its name, period and the six action URLs.
                            put("period", TimeUnit.MILLISECONDS.toSeconds(it.intervalMillis))
                            put("actions", JSONObject().apply {
                                put("on_start", it.onStartUrl)
                                put("on_heartbeat", it.onHeartbeatUrl)
                                put("on_pause", it.onPauseUrl)
                                put("on_resume", it.onResumeUrl)
                                put("on_rewind", it.onRewindUrl)
                                put("on_stop", it.onStopUrl)
                            })
                        })
                    }
                })
            }

            return res
        } catch (e: JSONException) {
            DebugLog.logExceptionWithTag("MediaInfoUtils", e)
            return null
        }

    }

    private fun addImages(metadata: MediaMetadata, wideImage: RemoteImage?, squareImage: RemoteImage?) {
        val appContext = TvApplication
        val screenDimensions = DeviceUtils.getScreenSize(appContext.application())
        // The sizes ignore the current orientation. Example: on a 1080x1920 screen, wideSize is
        // 1920 and smallSize is 1080.
        val wideSize = Math.max(screenDimensions.x, screenDimensions.y)
        val smallSize = Math.min(screenDimensions.x, screenDimensions.y)
        val squareSize = appContext.application()
                .resources
                .getDimensionPixelSize(DimenRes.castImageSize)

        // The images are added in a fixed order: square, then landscape (wide by small), then
        // portrait (small by wide).
        metadata.addImage(buildImage(squareImage, squareSize, squareSize))
        metadata.addImage(buildImage(wideImage, wideSize, smallSize))
        metadata.addImage(buildImage(wideImage, smallSize, wideSize))
    }

    private fun buildImage(image: RemoteImage?, width: Int, height: Int): WebImage {
        if (image == null) {
            // The placeholder has no size. It keeps the call count at three even when no image
            // exists.
            return WebImage(Uri.EMPTY)
        }

        val imageUrl = image.getImageUrl(width, height, ImageView.ScaleType.CENTER_CROP)
        // An empty URL gives Uri.EMPTY, but the requested width and height are still set.
        val uri = if (TextUtils.isEmpty(imageUrl)) Uri.EMPTY else encodePath(Uri.parse(imageUrl))
        return WebImage(uri, width, height)
    }

    private fun encodePath(uri: Uri): Uri {
        var encodedPath = uri.encodedPath ?: ""
        // One past the last slash. When the path has no slash this is 0, and the whole path is
        // treated as the last segment.
        val index = encodedPath.lastIndexOf('/') + 1
        try {
            val part = encodedPath.substring(0, index) +
                    URLEncoder.encode(Uri.decode(encodedPath.substring(index)), "UTF-8").replace("+", "%20")
            encodedPath = part
        } catch (e: UnsupportedEncodingException) {
            // If encoding fails, the path is kept unchanged.
            DebugLog.logWithSource(this, "pathEncode error $uri $e")
        }

        // Only the path is replaced. Scheme, host and query stay as they were.
        return uri.buildUpon().encodedPath(encodedPath).build()
    }
}
