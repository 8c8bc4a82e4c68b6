/*
 * Pairs a required value with a boolean flag that defaults to false.
 */
package com.talnemex.v3.items

class ValueWithFlag<T>(
    val value: T,
    val flag: Boolean = false
)
