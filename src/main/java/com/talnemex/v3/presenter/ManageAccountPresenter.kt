/*
 * Edits account details through a single ManageAccountState that is copied and re-rendered on
 * every change. On first attach it shows LOADING and loads the account info. The loaded value is
 * kept in accountInfo as the baseline and also passed to updateAccountInfo, which validates the
 * fields and switches to IDLE. onBackPressed compares the edited info with that baseline to decide
 * between leaving, asking to save, or warning about invalid input. onSaveConfirmed submits the
 * edited info, then closes the view on success or shows a server error dialog on failure.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.v3.contract.ManageAccount.Status
import com.talnemex.v3.contract.ManageAccountCallbacks
import com.talnemex.v3.contract.ManageAccountContract
import com.talnemex.v3.contract.ManageAccountState
import com.talnemex.v3.interactors.profile.AccountInfoLoader
import com.talnemex.v3.interactors.profile.AccountInfoUpdater
import com.talnemex.v3.items.AccountInfo
import com.talnemex.v3.view.password.InputValidator
import com.talnemex.smartphone.ResourceIds

class ManageAccountPresenter : MvpPresenter<ManageAccountContract>(), ManageAccountCallbacks {
    /**
     * Starts as LOADING so the first render shows progress until account info arrives.
     */
    private var state: ManageAccountState = ManageAccountState(status = Status.LOADING)
    private val loader = AccountInfoLoader()
    private val saveTask = AccountInfoUpdater()
    /**
     * Baseline as loaded from the server; onBackPressed uses != against state.accountInfo to
     * detect unsaved edits.
     */
    private var accountInfo: AccountInfo? = null

    /**
     * A null string never counts as too long, and the check is strict: "abc".isLongerThan(3) is
     * false, isLongerThan(2) is true.
     */
    private fun String?.isLongerThan(length: Int) = this != null && this.length > length

    private fun setStatus(status: Status) {
        state = state.copy(status = status)
        renderState()
    }

    private fun renderState() {
        view?.showState(state)
    }

    /**
     * True when at least one of the five field errors is set.
     */
    private fun hasValidationErrors() =
        listOfNotNull(state.emailError, state.countryError, state.cityError, state.postcodeError, state.addressError)
            .isNotEmpty()

    /**
     * A blank email passes; only non-blank, malformed input gets INVALID_EMAIL. Country and
     * postcode fail above 64 characters, city and address above 200, so a 65-character postcode
     * gets INVALID_LENGTH but 64 does not. All five errors are recomputed on each call, so a
     * corrected field loses its old error, and the status is reset to IDLE.
     */
    override fun updateAccountInfo(accountInfo: AccountInfo) {
        val emailError = if (accountInfo.email.isNotBlank() && !InputValidator.isValidEmail(accountInfo.email)) {
            ResourceIds.INVALID_EMAIL
        } else {
            null
        }
        val countryError = if (accountInfo.country.isLongerThan(64)) ResourceIds.INVALID_LENGTH else null
        val cityError = if (accountInfo.city.isLongerThan(200)) ResourceIds.INVALID_LENGTH else null
        val postcodeError = if (accountInfo.postcode.isLongerThan(64)) ResourceIds.INVALID_LENGTH else null
        val addressError = if (accountInfo.address.isLongerThan(200)) ResourceIds.INVALID_LENGTH else null

        state = state.copy(
            status = Status.IDLE,
            accountInfo = accountInfo,
            emailError = emailError,
            countryError = countryError,
            cityError = cityError,
            postcodeError = postcodeError,
            addressError = addressError
        )
        renderState()
    }

    // Returns true when the back press is consumed because of unsaved changes
    fun onBackPressed(): Boolean {
        return when {
            state.accountInfo != accountInfo -> {
                when (state.status) {
                    Status.SAVE_CONFIRMATION_DIALOG, Status.EXIT_WITHOUT_SAVE_DIALOG -> {
                        view?.close()
                    }
                    else -> {
                        setStatus(if (hasValidationErrors()) Status.EXIT_WITHOUT_SAVE_DIALOG else Status.SAVE_CONFIRMATION_DIALOG)
                    }
                }
                true
            }
            else -> false
        }
    }

    /**
     * Only dismissing the save confirmation goes back to IDLE; any other status is left as it is.
     */
    override fun onDialogDismissed() {
        when (state.status) {
            Status.SAVE_CONFIRMATION_DIALOG -> setStatus(Status.IDLE)
            else -> {
            }
        }
    }

    /**
     * The status becomes LOADING before the request is sent, and an error then replaces it with
     * SERVER_ERROR_DIALOG.
     */
    override fun onSaveConfirmed() {
        setStatus(Status.LOADING)
        state.accountInfo?.let {
            runWhenViewAttached(saveTask.toTask(it, onError = { setStatus(Status.SERVER_ERROR_DIALOG) }) {
                view?.close()
            })
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // Loading happens only while the state holds no account info, so re-attaching keeps the
        // user's edits. A null result still becomes the baseline but is not passed to
        // updateAccountInfo.
        if (state.accountInfo == null) {
            renderState()
            runWhenViewAttached(loader.toTask {
                accountInfo = it
                it?.let(::updateAccountInfo)
            })
        }
        // Renders the current state on every attach; on the first attach renderState therefore
        // runs twice.
        renderState()
    }

    companion object
}
