/*
 * Flattens a nullable analytics DTO into one flat value object. The URL and interval are copied
 * directly, and the six user and resource fields are lifted out of the DTO's optional params
 * block.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.PlayerAnalyticsDto

data class PlayerAnalyticsInfoItem(
    val url: String,
    val intervalSec: Long,
    val userType: String?,
    val userId: String?,
    val applicationId: String?,
    val watchSessionId: String?,
    val resourceType: String?,
    val resourceUid: String?
) {
    companion object {
        /**
         * Returns null for a null DTO. When params is missing, all six params-derived fields
         * become null while url and intervalSec are still set.
         */
        fun fromDto(dto: PlayerAnalyticsDto?) =
            dto?.let {
                PlayerAnalyticsInfoItem(
                    url = it.url,
                    intervalSec = it.intervalSec,
                    userType = it.params?.userType,
                    userId = it.params?.userId,
                    applicationId = it.params?.applicationId,
                    watchSessionId = it.params?.watchSessionId,
                    resourceType = it.params?.resourceType,
                    resourceUid = it.params?.resourceUid
                )
            }
    }
}
