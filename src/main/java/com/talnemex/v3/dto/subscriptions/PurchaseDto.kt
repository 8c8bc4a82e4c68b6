package com.talnemex.v3.dto.subscriptions

import com.talnemex.v3.dto.ResourceDto
import java.io.Serializable

/** A rent or purchase of a resource; status is "purchased" (not started) or "active". */
data class PurchaseDto(
    val id: String = "",
    val status: String? = null,
    val expiresAt: String? = null,
    val resource: ResourceDto? = null,
    val rentPlan: RentPlanDto? = null
) : Serializable
