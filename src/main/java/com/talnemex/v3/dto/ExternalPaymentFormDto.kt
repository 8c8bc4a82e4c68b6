package com.talnemex.v3.dto

import java.io.Serializable

/** A form the user completes on a payment provider's page: its URL, method and fields. */
data class ExternalPaymentFormDto(
    val id: String? = null,
    val url: String = "",
    val method: String? = null,
    val params: Map<String, String>? = null
) : Serializable
