package com.talnemex.data.meta.popup

/** A dialog the server asks the app to show (e.g. a retention offer), with its buttons. */
data class Popup(
    val title: String = "",
    val body: String = "",
    val actions: List<PopupAction> = emptyList()
)
