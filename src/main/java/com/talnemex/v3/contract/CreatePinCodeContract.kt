/*
 * Create-PIN view: create and confirm prompts, loading, creation error, closing.
 */
package com.talnemex.v3.contract

interface CreatePinCodeContract {
    fun showCreationError()
    fun showConfirmPin()
    fun showLoading()
    fun showCreatePin()
    fun close()
}
