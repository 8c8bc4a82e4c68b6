package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.v3.dto.subscriptions.PaymentDto
import java.io.Serializable

/**
 * State of the payment for one product: nothing going on, waiting for the server, paid, or failed.
 */
sealed class PaymentStatus : Serializable {

    object Idle : PaymentStatus()

    /** A payment for the plan planId is waiting for the server's answer. */
    data class Pending(val planId: String) : PaymentStatus()

    object Purchased : PaymentStatus()

    /** The payment failed; message is the server's text when it sent one. */
    data class Error(val message: String? = null) : PaymentStatus() {
        fun describe(resources: Resources): String =
            message?.takeIf { it.isNotBlank() } ?: resources.getString(R.string.error_unknown)
    }

    companion object {
        /** "pending" stays Pending for the plan, "succeeded" is Purchased, anything else an Error. */
        fun fromDto(dto: PaymentDto, planId: String): PaymentStatus = when {
            dto.isPending -> Pending(planId)
            dto.isSucceeded -> Purchased
            else -> Error(dto.errorMessage)
        }
    }
}
