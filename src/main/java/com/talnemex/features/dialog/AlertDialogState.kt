package com.talnemex.features.dialog

/**
 * An alert to show: title, message and button texts; onResult gets the button the user chose
 * (NONE when the alert was closed another way), onDismiss runs when it closes.
 */
data class AlertDialogState(
    val title: CharSequence? = null,
    val message: CharSequence? = null,
    val positiveButton: CharSequence? = null,
    val negativeButton: CharSequence? = null,
    val neutralButton: CharSequence? = null,
    val isUpdatable: Boolean = false,
    val onDismiss: (() -> Unit)? = null,
    val onResult: ((Result) -> Unit)? = null
) {
    enum class Result {
        POSITIVE,
        NEGATIVE,
        NEUTRAL,
        NONE
    }
}
