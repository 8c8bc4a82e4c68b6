package com.talnemex.v3.dto

import com.google.gson.annotations.SerializedName
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import java.io.Serializable

/** An access with its reason (the subscription or rent that grants it) and expiry. */
data class ExtendedAccessDto(
    val allowed: Boolean = false,
    val expiresAt: String? = null,
    val resource: ResourceDto = ResourceDto(),
    @SerializedName("reason_object")
    val reason: ReasonDto? = null
) : Serializable {

    /** What grants the access: its status ("active", "purchased" ...) and, for a rent, the plan. */
    data class ReasonDto(
        val id: String? = null,
        val status: String? = null,
        val rentPlan: RentPlanDto? = null
    ) : Serializable
}
