package com.talnemex.mvvm.fields

// Matches values equal to the given event
private class EventMatcher(private val event: Any?) : (Any) -> Boolean {
    /**
     * The value is non-null, so a null event never matches.
     */
    override fun invoke(it: Any) = it == event
}
