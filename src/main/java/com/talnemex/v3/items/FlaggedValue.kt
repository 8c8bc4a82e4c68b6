/*
 * Pairs a boolean flag with an optional value that defaults to null.
 */
package com.talnemex.v3.items

class FlaggedValue<out T>(val flag: Boolean, val value: T? = null)
