package com.talnemex.v3.dto.configs

import java.io.Serializable

/** The server-generated client config (/v1/client_configs/__server_generated). */
data class ServerGeneratedConfigDto(
    val cancelConflictingPlans: Boolean? = null
) : Serializable
