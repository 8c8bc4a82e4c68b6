/*
 * Edits account details and shows loading, field errors and dialogs from a state object pushed by
 * the presenter. Every text change in the five input fields calls submitForm, which sends the
 * current values of all five fields as one AccountInfo. showState writes the incoming values back
 * into those fields. The isUpdating flag is raised around these writes so they do not fire a
 * submit back to the presenter. The confirmation dialogs report the user's choice to the presenter
 * or close the screen through the ActivityCloser.
 */
package com.talnemex.v3.view

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.kotlin.extensions.view.onTextChanged
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.ChangePinCodeInputView
import com.talnemex.v3.contract.ManageAccount
import com.talnemex.v3.contract.ManageAccountCallbacks
import com.talnemex.v3.contract.ManageAccountContract
import com.talnemex.v3.contract.ManageAccountState
import com.talnemex.v3.items.AccountInfo

class ManageAccountView(
    private val loading: View,
    private val content: View,
    private val email: TextInputLayout,
    private val country: TextInputLayout,
    private val city: TextInputLayout,
    private val postcode: TextInputLayout,
    private val address: TextInputLayout,
    private val activity: Activity
) : MvpView<ManageAccountCallbacks>(), ManageAccountContract, ChangePinCodeInputView {
    // Set while fields are filled from the state, so those edits are not submitted back
    private var isUpdating = false

    private val dialogs = ActivityCloser(activity)

    init {
        val layouts = listOf(
            email,
            country,
            city,
            postcode,
            address
        )

        for (layout in layouts) {
            // editText may be null, in which case that layout gets no listener and never triggers
            // a submit.
            layout.editText?.onTextChanged { submitForm() }
        }
    }

    private fun getErrorText(stringId: Int?): String? {
        // A null string id yields null, which clears the error shown under the field.
        return stringId?.let { resources.getString(it) }
    }

    private fun showServerErrorDialog() {
        AlertDialog.Builder(activity)
            .setMessage(StringIds.serverErrorDialogText)
            .setPositiveButton(StringIds.dialogPositive) { _, _ ->
                close()
            }
            .setNegativeButton(StringIds.dialogNegative, null)
            .show()
    }

    private fun submitForm() {
        if (isUpdating) {
            return
        }

        presenter?.updateAccountInfo(
            AccountInfo(
                email = email.editText?.text?.toString().orEmpty(),
                country = country.editText?.text?.toString().orEmpty(),
                city = city.editText?.text?.toString().orEmpty(),
                postcode = postcode.editText?.text?.toString().orEmpty(),
                address = address.editText?.text?.toString().orEmpty()
            )
        )
    }

    private fun setFieldText(layout: TextInputLayout, s: String?) {
        // Only writes when the text differs. An unchanged field is not reset, and its change
        // listener does not fire for it.
        if (layout.editText?.text?.toString() != s) {
            layout.editText?.setText(s)
        }
    }

    private fun showExitWithoutSaveDialog() {
        AlertDialog.Builder(activity)
            .setMessage(StringIds.exitWithoutSaveDialogText)
            .setPositiveButton(StringIds.dialogPositive) { _, _ ->
                close()
            }
            .setNegativeButton(StringIds.dialogNegative, null)
            .show()
    }

    private fun showSaveConfirmationDialog() {
        AlertDialog.Builder(activity)
            .setMessage(StringIds.saveConfirmationDialogText)
            .setPositiveButton(StringIds.dialogPositive) { _, _ ->
                presenter?.onSaveConfirmed()
            }
            .setNegativeButton(StringIds.dialogNegative) { _, _ ->
                close()
            }
            .setOnDismissListener {
                // A dismiss listener runs whenever the dialog goes away, including after either
                // button, so the presenter is told even after the save is confirmed or declined.
                presenter?.onDialogDismissed()
            }
            .show()
    }

    override fun showState(state: ManageAccountState) {
        loading.setVisible(state.status == ManageAccount.Status.LOADING)
        // Loading and content are exclusive: exactly one of the two is visible for any status.
        content.setVisible(state.status != ManageAccount.Status.LOADING)

        when (state.status) {
            // A dialog is shown each time showState arrives with one of these statuses.
            ManageAccount.Status.SAVE_CONFIRMATION_DIALOG -> showSaveConfirmationDialog()
            ManageAccount.Status.EXIT_WITHOUT_SAVE_DIALOG -> showExitWithoutSaveDialog()
            ManageAccount.Status.SERVER_ERROR_DIALOG -> showServerErrorDialog()
            else -> { // do nothing
            }
        }

        // Must come before the field writes below; otherwise each setText would fire the listener
        // and resubmit the values being shown.
        isUpdating = true
        // With a null accountInfo, every field is given null.
        setFieldText(email, state.accountInfo?.email)
        setFieldText(country, state.accountInfo?.country)
        setFieldText(city, state.accountInfo?.city)
        setFieldText(postcode, state.accountInfo?.postcode)
        setFieldText(address, state.accountInfo?.address)

        email.error = getErrorText(state.emailError)
        country.error = getErrorText(state.countryError)
        city.error = getErrorText(state.cityError)
        postcode.error = getErrorText(state.postcodeError)
        address.error = getErrorText(state.addressError)
        isUpdating = false
    }

    override fun close() {
        dialogs.close()
    }
}
