package com.talnemex.v3.items

/**
 * Steps of a payment on the card form page, as its web events report them.
 */
enum class NewCardPaymentStatus(private val event: String?) {
    IDLE(null),
    LOADING(null),
    CREATING("creating"),
    PROCESSING("processing"),
    COMPLETED("completed"),
    ERROR("error");

    val isLoading: Boolean
        get() = this == LOADING

    val isInProgress: Boolean
        get() = this == CREATING || this == PROCESSING

    val isComplete: Boolean
        get() = this == COMPLETED

    val isError: Boolean
        get() = this == ERROR

    companion object {
        /** Null for an event the app does not know. */
        fun fromEvent(event: String): NewCardPaymentStatus? = values().find { it.event == event }
    }
}
