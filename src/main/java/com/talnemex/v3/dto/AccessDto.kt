package com.talnemex.v3.dto

import java.io.Serializable

/** Whether the user may watch a resource. */
data class AccessDto(
    val allowed: Boolean = false,
    val resource: ResourceDto = ResourceDto()
) : Serializable
