package com.talnemex.v3.dto.subscriptions

import com.talnemex.v3.dto.PeriodDto
import java.io.Serializable

/**
 * A rent ("tvod") or buy ("est") plan of a resource: the user has startWatchingInPeriod to start
 * watching and then availableForDuration to finish.
 */
data class RentPlanDto(
    val id: String = "",
    val name: String? = null,
    val type: String? = null,
    val resourceId: String? = null,
    val resourceType: String? = null,
    val phases: List<PhaseDto>? = null,
    val startWatchingInPeriod: PeriodDto = PeriodDto(),
    val availableForDuration: PeriodDto = PeriodDto(),
    val quality: String? = null,
    val paymentMethods: List<String>? = null
) : Serializable
