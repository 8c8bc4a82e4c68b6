package com.talnemex.iotmppdata

import java.math.BigDecimal

private fun Number.isIntegral() = this is Int || this is Long || this is Short || this is Byte

private fun Number.toBigDecimal(): BigDecimal =
    if (isIntegral()) BigDecimal.valueOf(toLong()) else BigDecimal.valueOf(toDouble())

/** Compares numbers of any type by value: 1 compares equal to 1.0. */
operator fun Number.compareTo(other: Number): Int =
    if (isIntegral() && other.isIntegral()) toLong().compareTo(other.toLong())
    else toBigDecimal().compareTo(other.toBigDecimal())

/** Equality by value across number types: 1 isEqualTo 1.0. */
fun Number.isEqualTo(other: Number): Boolean = compareTo(other) == 0
