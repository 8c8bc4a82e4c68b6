/*
 * Immutable record of one offline download, whose flags are derived from its state, expiry dates
 * and owning user. The companion sets group the states: WAITING and IN_PROGRESS are active, PAUSED
 * and ERROR are stopped, and every state except COMPLETED is incomplete. isAvailable requires a
 * user match, no expiry and completion.
 */
package com.talnemex.offline

import java.util.Date

data class DownloadInfo(
    val id: String,
    val slug: String?,
    val userId: String?,
    val state: State,
    val errorType: DownloadErrorType?,
    val path: String?,
    val size: DownloadSize?,
    val videoWidth: Int?,
    val percentsDownloaded: Int,
    val expiresAt: Date?,
    val streamExpiresAt: Date?,
    val watchedMs: Int
) {
    enum class State { WAITING, PAUSED, IN_PROGRESS, COMPLETED, ERROR }

    val isExpired: Boolean
        get() = expiresAt != null && expiresAt.before(Date())

    /**
     * True only when an expiry exists and any stream expiry falls strictly after it, so a null
     * expiresAt gives false.
     */
    val isStreamExpiryValid: Boolean
        get() = expiresAt != null && (streamExpiresAt == null || streamExpiresAt.after(expiresAt))

    val isCompleted: Boolean
        get() = state == State.COMPLETED

    fun isAvailable(user: String?): Boolean = matchesUser(user) && !isExpired && isCompleted

    val isIncomplete: Boolean
        get() = INCOMPLETE_STATES.contains(state)

    val isActive: Boolean
        get() = ACTIVE_STATES.contains(state)

    val isStopped: Boolean
        get() = STOPPED_STATES.contains(state)

    /**
     * A null userId matches any user, including a null one.
     */
    fun matchesUser(user: String?): Boolean = userId == null || user == userId

    companion object {
        private val INCOMPLETE_STATES = setOf(
            State.WAITING,
            State.PAUSED,
            State.IN_PROGRESS,
            State.ERROR
        )
        private val STOPPED_STATES = setOf(
            State.PAUSED,
            State.ERROR
        )
        private val ACTIVE_STATES = setOf(
            State.WAITING,
            State.IN_PROGRESS
        )
    }
}
