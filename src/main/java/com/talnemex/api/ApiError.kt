/*
 * Carries a status, a set of server error ids and an optional popup as an IOException, with
 * helpers that test them.
 */
package com.talnemex.api

import com.talnemex.data.meta.popup.Popup
import java.io.IOException

data class ApiError(
    private val origin: Throwable?,

    val status: Int,
    val errors: Set<String>?,
    val popup: Popup?,
    private val messageText: String?,
    private val url: String?
) : IOException(messageText, origin) {

    /**
     * Gives false when called with no ids.
     */
    fun hasAnyErrorId(vararg errorIds: String): Boolean {
        return errorIds.any { hasErrorId(it) }
    }

    fun hasAnyStatus(vararg statuses: Int): Boolean {
        return statuses.contains(this.status)
    }

    fun hasErrorId(errorId: String): Boolean {
        // A null errors set counts as having no ids.
        return errors?.contains(errorId) ?: false
    }

    fun hasStatus(status: Int): Boolean = this.status == status

    companion object {
        /**
         * Any Throwable other than ApiError gives false.
         */
        fun hasErrorIdFor(error: Throwable, errorId: String): Boolean {
            return (error as? ApiError)?.hasErrorId(errorId) ?: false
        }
    }

    /**
     * Example: status 400 with errors {"invalid_api_parameter"} gives true; status 422 with the
     * same id gives false.
     */
    fun isInvalidParameter() = status == 400 && hasErrorId("invalid_api_parameter")
}
