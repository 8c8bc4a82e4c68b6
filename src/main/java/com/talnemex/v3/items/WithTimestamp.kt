/*
 * Pairs a value with a millisecond timestamp that defaults to construction time.
 */
package com.talnemex.v3.items

data class WithTimestamp<T>(val timestamp: Long = System.currentTimeMillis(), val data: T)
