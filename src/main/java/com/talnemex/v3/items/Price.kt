package com.talnemex.v3.items

import android.content.res.Resources
import com.talnemex.v3.dto.BestPriceDto.MoneyDto
import com.talnemex.v3.dto.PeriodDto
import com.talnemex.v3.dto.subscriptions.PhaseDto
import java.io.Serializable

/**
 * Price of a payment plan: the regular price per period, maybe after a trial or promo phase, and
 * the payment methods that can pay it.
 */
sealed class Price : Serializable {
    abstract val money: MoneyDto
    abstract val period: PeriodItem
    abstract val paymentMethods: List<String>

    /** For rent plans: time to start watching, and time to finish once started. */
    open val rentPeriod: PeriodItem = PeriodItem.NONE
    open val watchPeriod: PeriodItem = PeriodItem.NONE

    data class Regular(
        override val money: MoneyDto,
        override val period: PeriodItem,
        override val paymentMethods: List<String>,
        override val rentPeriod: PeriodItem = PeriodItem.NONE,
        override val watchPeriod: PeriodItem = PeriodItem.NONE
    ) : Price()

    /** A cheaper price for the first repeatCount periods. */
    data class Promo(
        override val money: MoneyDto,
        override val period: PeriodItem,
        override val paymentMethods: List<String>,
        val promoMoney: MoneyDto,
        val promoPeriod: PeriodItem,
        val repeatCount: Int?
    ) : Price()

    /** A free trial before the regular price. */
    data class Trial(
        override val money: MoneyDto,
        override val period: PeriodItem,
        override val paymentMethods: List<String>,
        val trialPeriod: PeriodItem
    ) : Price()

    /** The amount charged now by the given payment method type. */
    fun amountFor(type: String): Long = when (this) {
        is Regular -> money.value
        is Promo -> promoMoney.value
        is Trial -> 0L
    }

    fun format(
        resources: Resources,
        type: String? = null,
        isFirst: Boolean = false,
        isSecond: Boolean = false,
        isThird: Boolean = false,
        isDetailedWithPeriod: Boolean = false,
        withRegularOption: Boolean = false
    ): FormattedPrice {
        val regular = money.formatted.orEmpty()
        val periodText = if (period != PeriodItem.NONE) {
            resources.getString(R.string.pay_plan_subscription_period_classifier_name_template, period.formatted)
        } else {
            null
        }
        // The detailed form shows the period on its own line; the short form keeps it out.
        val shownPeriod = periodText.takeIf { isDetailedWithPeriod }
        val withPeriod = periodText?.let { "$regular $it" } ?: regular
        return when (this) {
            is Regular -> FormattedPrice(regular, null, shownPeriod)
            is Promo -> FormattedPrice(
                promoMoney.formatted.orEmpty(),
                if (withRegularOption || isDetailedWithPeriod) withPeriod else null,
                shownPeriod,
                regular
            )
            is Trial -> FormattedPrice(regular, resources.getString(R.string.promoProductsFree, trialPeriod.formatted), shownPeriod)
        }
    }

    /**
     * Price text and, for trials and promos, the line that explains it; period is the billing
     * period line of the detailed form, oldText the regular price a promo replaces.
     */
    data class FormattedPrice(
        val price: String,
        val trialMessage: String?,
        val period: String? = null,
        val oldText: String? = null
    ) {
        val text: String
            get() = price
    }

    companion object {
        private fun periodOf(dto: PeriodDto?): PeriodItem = dto?.let { PeriodItem.fromDto(it) } ?: PeriodItem.NONE

        /**
         * The last phase is the regular price; a "trial" phase before it makes a Trial, a
         * "promo" phase a Promo. No phase gives a free regular price.
         */
        fun fromPhases(
            phases: List<PhaseDto>?,
            paymentMethods: List<String>,
            rentPeriod: PeriodItem = PeriodItem.NONE,
            watchPeriod: PeriodItem = PeriodItem.NONE
        ): Price {
            val regular = phases?.lastOrNull()
            val money = regular?.price ?: MoneyDto()
            // A rent plan has no billing period: its period is how long the rent lasts.
            val period = regular?.billingPeriod?.let { periodOf(it) } ?: rentPeriod
            val first = phases?.firstOrNull()?.takeIf { it !== regular }
            return when (first?.type) {
                "trial" -> Trial(money, period, paymentMethods, periodOf(first.billingPeriod))
                "promo" -> Promo(money, period, paymentMethods, first.price ?: MoneyDto(), periodOf(first.billingPeriod), first.repeatCount)
                else -> Regular(money, period, paymentMethods, rentPeriod, watchPeriod)
            }
        }
    }
}
