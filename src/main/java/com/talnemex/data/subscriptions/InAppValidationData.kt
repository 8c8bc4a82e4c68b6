package com.talnemex.data.subscriptions

/** The backend's check of a store (in-app) purchase; status as for payments. */
data class InAppValidationData(
    val id: String = "",
    val status: String = "",
    val errorMessage: String? = null
) {
    val isPending: Boolean
        get() = status == "pending"
}
