package com.talnemex.data.meta.popup

/** A button of a popup; "action_type" in the JSON picks the kind (see ApiUtils.GSON). */
sealed class PopupAction {
    abstract val title: String?

    /** Confirms the request; id goes back to the server as the confirmation. */
    data class Confirm(
        override val title: String? = null,
        val id: String? = null
    ) : PopupAction()

    /** Opens a deeplink. */
    data class Deeplink(
        override val title: String? = null,
        val url: String? = null
    ) : PopupAction()
}
