package com.talnemex.v3.dto.subscriptions

import com.talnemex.v3.dto.BestPriceDto
import com.talnemex.v3.dto.ImageDto
import com.talnemex.v3.dto.PeriodDto
import java.io.Serializable

/** A subscription plan of a product with its price phases (trial, promo, regular). */
data class PlanDto(
    val id: String = "",
    val name: String? = null,
    val type: String? = null,
    val product: ProductDto? = null,
    val phases: List<PhaseDto>? = null,
    val eligiblePhase: PhaseDto? = null,
    val paymentMethods: List<String>? = null,
    val inAppProductId: String? = null
) : Serializable

/** One price phase of a plan: the price for a period, repeated count times (null = unlimited). */
data class PhaseDto(
    val id: String = "",
    val type: String? = null,
    val price: BestPriceDto.MoneyDto? = null,
    val billingPeriod: PeriodDto? = null,
    val repeatCount: Int? = null,
    val promos: List<PromoDto>? = null
) : Serializable

/** A promotion attached to a phase. */
data class PromoDto(
    val id: String = "",
    val name: String? = null,
    val description: String? = null,
    val images: List<ImageDto>? = null
) : Serializable
