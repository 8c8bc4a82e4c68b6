/*
 * Wraps a device reading of any type and gives it number-aware equality, hashing and ordering.
 * Serialization goes through IotValueSerializer, and booleans are stored as 1 or 0.
 */
package com.talnemex.iotmppdata.data

import com.talnemex.iotmppdata.IotValueSerializer
import com.talnemex.iotmppdata.compareTo
import com.talnemex.iotmppdata.isEqualTo
import kotlinx.serialization.Serializable

@Serializable(with = IotValueSerializer::class)
data class IotValue(val value: Any) : Comparable<IotValue> {

    constructor(boolean: Boolean) : this(if (boolean) 1 else 0)

    /**
     * A non-number gives null, and null != 0, so a string value reads as true; 0.5 truncates to 0
     * and reads as false.
     */
    fun asBoolean(): Boolean = asNumberOrNull()?.toInt() != 0
    fun isNumber(): Boolean = value is Number

    fun asNumber(): Number {
        return when {
            value is Number -> value
            else -> error("IotValue is not number")
        }
    }

    fun asNumberOrNull(): Number? {
        return when {
            value is Number -> value
            else -> null
        }
    }

    fun inverseBoolean() = IotValue(if (asBoolean()) 0 else 1)

    override fun toString() = value.toString()

    /**
     * Numbers hash through Double, so 1 and 1.0 hash alike, and adding 0.0 turns -0.0 into 0.0.
     */
    override fun hashCode() = if (value is Number) (value.toDouble() + 0.0).hashCode() else value.hashCode()

    override fun equals(other: Any?): Boolean {
        return when {
            // super here is Any.equals, which is reference identity.
            super.equals(other) -> true
            other == null -> false
            // A bare Number or String is also accepted as other, so IotValue(5) can be compared
            // directly with 5.
            value is Number && other is Number -> value.isEqualTo(other)
            value is String && other is String -> value == other
            other is IotValue -> {
                when {
                    value is Number && other.value is Number -> {
                        value.isEqualTo(other.value)
                    }
                    else -> value == other.value
                }
            }
            else -> false
        }
    }

    override fun compareTo(other: IotValue): Int {
        return when {
            // Mixed or non-numeric pairs fall back to string order, so comparing 10 with "9"
            // compares "10" to "9" and gives less.
            value is Number && other.value is Number -> value.compareTo(other.value)
            else -> toString().compareTo(other.toString())
        }
    }
}
