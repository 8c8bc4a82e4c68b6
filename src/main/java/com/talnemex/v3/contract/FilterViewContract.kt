/*
 * Filter view that renders a whole Filter.State.
 */
package com.talnemex.v3.contract

interface FilterViewContract {
    fun showState(state: Filter.State)
}
