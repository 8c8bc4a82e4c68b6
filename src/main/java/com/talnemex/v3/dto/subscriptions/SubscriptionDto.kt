package com.talnemex.v3.dto.subscriptions

import java.io.Serializable

/** A subscription of the user: its plan (with product), current and next phase, renewal. */
data class SubscriptionDto(
    val id: String = "",
    val status: String? = null,
    val plan: PlanDto = PlanDto(),
    val phase: PhaseDto? = null,
    val nextPhase: PhaseDto? = null,
    val autorenew: Boolean = false,
    val startedAt: String? = null,
    val expiresAt: String? = null,
    val renewsAt: String? = null,
    val cancelable: Boolean = true
) : Serializable
