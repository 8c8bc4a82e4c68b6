package com.talnemex.offline

/**
 * Why a download failed; stored in the downloads table as a negative state code.
 */
enum class DownloadErrorType {
    UNKNOWN,
    MEDIA_UNMOUNTED,
    NOT_ENOUGH_SPACE,
    CONTENT_UNAVAILABLE
}
