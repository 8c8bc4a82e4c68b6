package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable
import com.talnemex.libcommonutils.DateUtils2
import com.talnemex.v3.dto.subscriptions.SubscriptionDto
import java.io.Serializable
import java.util.Date

/**
 * A subscription of the user to a product, with its price, renewal and whether it grants access.
 */
data class SubscriptionItem(
    override val id: String,
    val product: ProductItem,
    val status: String?,
    val subscription: Price?,
    val isAutoRenew: Boolean,
    val renewAt: Date?,
    val expiresAt: Date?,
    val isCancelable: Boolean,
    val cancelingInProgress: Boolean = false
) : Identifiable, Serializable {

    /** Paid and running. */
    val isActive: Boolean
        get() = status == STATUS_ACTIVE

    /** Access is granted: running, or cancelled but not yet expired. */
    val isAccessGranted: Boolean
        get() = status == STATUS_ACTIVE || status == STATUS_CANCELED

    /** Granted, or held because a payment is missing. */
    val isActiveOrAccessible: Boolean
        get() = isAccessGranted || status == STATUS_ON_HOLD

    val isPaid: Boolean
        get() = isAccessGranted

    val isFree: Boolean
        get() = (subscription?.money?.value ?: 0L) == 0L

    /** Paid once for an unlimited period. */
    val isOneTime: Boolean
        get() = subscription?.period?.isUnlimited == true

    val oneTimePrice: Price?
        get() = subscription?.takeIf { isOneTime }

    /** The current phase is a reduced one (trial or promo) before the regular price. */
    val hasPaidPeriod: Boolean
        get() = subscription is Price.Trial || subscription is Price.Promo

    val isCanceling: Boolean
        get() = cancelingInProgress

    val isLoading: Boolean
        get() = cancelingInProgress

    val canUnsubscribe: Boolean
        get() = isCancelable && isAutoRenew && isActive

    companion object {
        private const val STATUS_ACTIVE = "active"
        private const val STATUS_CANCELED = "canceled"
        private const val STATUS_ON_HOLD = "on_hold"

        fun fromDto(dto: SubscriptionDto): SubscriptionItem = SubscriptionItem(
            id = dto.id,
            product = dto.plan.product?.let { ProductItem.fromDto(it) }
                ?: ProductItem(dto.plan.id, dto.plan.name.orEmpty(), ProductPlans(emptyList())),
            status = dto.status,
            subscription = Price.fromPhases(listOfNotNull(dto.phase), emptyList()),
            isAutoRenew = dto.autorenew,
            renewAt = dto.renewsAt?.let { DateUtils2.parseDateString(it) },
            expiresAt = dto.expiresAt?.let { DateUtils2.parseDateString(it) },
            isCancelable = dto.cancelable
        )

        /** With activeOrAccessibleOnly, only subscriptions that grant or hold access are kept. */
        fun fromDtos(list: List<SubscriptionDto>, activeOrAccessibleOnly: Boolean = false): List<SubscriptionItem> =
            list.map { fromDto(it) }.filter { !activeOrAccessibleOnly || it.isActiveOrAccessible }
    }
}
