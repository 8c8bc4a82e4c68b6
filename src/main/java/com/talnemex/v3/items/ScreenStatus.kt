package com.talnemex.v3.items

/**
 * What a screen shows: its content, a loader, the offline stub or an error.
 */
enum class ScreenStatus {
    LOADING,
    CONTENT,
    OFFLINE,
    ERROR
}
