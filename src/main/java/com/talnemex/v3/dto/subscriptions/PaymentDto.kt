package com.talnemex.v3.dto.subscriptions

import java.io.Serializable

/** A payment and its status ("pending", "succeeded", "failed" ...). */
data class PaymentDto(
    val id: String = "",
    val status: String = "",
    val errorMessage: String? = null,
    val redirectUrl: String? = null
) : Serializable {

    val isPending: Boolean
        get() = status == STATUS_PENDING

    val isSucceeded: Boolean
        get() = status == STATUS_SUCCEEDED

    companion object {
        const val STATUS_PENDING = "pending"
        const val STATUS_SUCCEEDED = "succeeded"
        const val STATUS_FAILED = "failed"

        /** A payment that needs no server round trip (e.g. a free plan) and has succeeded. */
        fun generateSuccess() = PaymentDto(status = STATUS_SUCCEEDED)
    }
}
