package com.talnemex.api.util

import com.talnemex.data.meta.Meta

/** The part every API reply shares: meta (pagination, popup) and, on failure, the errors. */
open class BaseServerResponse(
    val meta: Meta = Meta(),
    val errors: List<ServerError>? = null
) {
    /** The ids of the errors, e.g. "invalid_api_parameter"; null when the reply has none. */
    val errorsSet: Set<String>?
        get() = errors?.mapNotNull { it.id }?.toSet()

    fun hasError(errorId: String): Boolean = errorsSet?.contains(errorId) == true

    /** One error of a failed reply. */
    data class ServerError(
        val id: String? = null,
        val status: Int? = null,
        val title: String? = null
    )
}
