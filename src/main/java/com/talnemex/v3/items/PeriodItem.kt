package com.talnemex.v3.items

import com.talnemex.v3.dto.PeriodDto
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * A length of time such as "2 days": a catchup window, a rent or billing period.
 */
data class PeriodItem(val value: Int, val unit: PeriodUnit) : Serializable {

    val isUnlimited: Boolean
        get() = unit == PeriodUnit.UNLIMITED

    fun isUnknown(): Boolean = unit == PeriodUnit.UNKNOWN

    val formatted: String
        get() = if (isUnlimited) unit.key else "$value ${unit.key}"

    val name: String
        get() = formatted

    /** Null for an unknown period. */
    val description: String?
        get() = formatted.takeUnless { isUnknown() }

    /**
     * The period in the given unit; months count 30 days and years 365. Unlimited and unknown
     * periods give Long.MAX_VALUE and 0.
     */
    fun toTimeInterval(timeUnit: TimeUnit): Long {
        val days = when (unit) {
            PeriodUnit.MINUTES -> return timeUnit.convert(value.toLong(), TimeUnit.MINUTES)
            PeriodUnit.HOURS -> return timeUnit.convert(value.toLong(), TimeUnit.HOURS)
            PeriodUnit.DAYS -> value.toLong()
            PeriodUnit.WEEKS -> value * 7L
            PeriodUnit.MONTHS -> value * 30L
            PeriodUnit.YEARS -> value * 365L
            PeriodUnit.UNLIMITED -> return Long.MAX_VALUE
            PeriodUnit.UNKNOWN -> return 0L
        }
        return timeUnit.convert(days, TimeUnit.DAYS)
    }

    companion object {
        val NONE = PeriodItem(0, PeriodUnit.UNKNOWN)

        fun fromDto(dto: PeriodDto): PeriodItem = PeriodItem(dto.value, PeriodUnit.fromString(dto.unit))
    }
}
