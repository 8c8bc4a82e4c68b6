package com.talnemex.v3.contract

/**
 * Stages and errors of the change-PIN flow.
 */
object ChangePinCode {
    enum class InputStage {
        PASSWORD,
        OLD_PIN,
        NEW_PIN,
        NEW_PIN_CONFIRMATION
    }

    enum class Error {
        WRONG_DATA,
        UNKNOWN_SERVER_ERROR
    }
}
