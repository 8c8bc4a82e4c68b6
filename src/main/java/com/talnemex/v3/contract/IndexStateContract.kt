/*
 * Takes an index to set, or a call to reset.
 */
package com.talnemex.v3.contract

interface IndexStateContract {
    fun setIndex(index: Int)
    fun reset()
}
