package com.talnemex.v3.contract

/**
 * Statuses of the manage-account screen.
 */
object ManageAccount {
    enum class Status {
        IDLE,
        LOADING,
        SAVE_CONFIRMATION_DIALOG,
        EXIT_WITHOUT_SAVE_DIALOG,
        SERVER_ERROR_DIALOG
    }
}
