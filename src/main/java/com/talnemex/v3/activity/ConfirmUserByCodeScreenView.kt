package com.talnemex.v3.activity

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.mvp.MvpView
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.contract.ConfirmUserByCodeActions
import com.talnemex.v3.contract.ConfirmUserByCodeContract
import com.talnemex.v3.contract.CountdownView
import com.talnemex.v3.contract.SearchInputPresenterContract
import com.talnemex.v3.contract.SearchInputViewContract
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.navigation.Router

/** View of the confirm-account-by-code screen: code field, resend button with countdown, confirm button. */
class ConfirmUserByCodeScreenView(
    private val codeView: TextInputLayout,
    private val infoView: TextView,
    private val resendButton: Button,
    private val confirmButton: Button,
    private val router: Router,
    private val activity: Activity
) : MvpView<ConfirmUserByCodeActions>(), ConfirmUserByCodeContract {

    private val codeInputView = CodeInputView()

    private val resendTimerView = object : CountdownView {
        override fun showSecondsLeft(seconds: Int) {
            resendButton.text = if (seconds > 0) {
                resources.getString(StringIds.resend_code_timer, seconds)
            } else {
                resources.getString(StringIds.resend_code)
            }
        }
    }

    init {
        confirmButton.setOnClickListener { presenter?.onConfirmClick() }
        resendButton.setOnClickListener { presenter?.onResendCode() }
        codeView.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                presenter?.onConfirmClick()
            }
            false
        }
    }

    override fun getCodeInputView(): SearchInputViewContract = codeInputView

    override fun getResendTimerView(): CountdownView = resendTimerView

    override fun showPhoneOrEmail(phoneOrEmail: String) {
        infoView.text = phoneOrEmail
    }

    override fun enableResend() {
        resendButton.isEnabled = true
    }

    override fun disableResend() {
        resendButton.isEnabled = false
    }

    override fun showResendError() {
        Toast.makeText(activity, ResourceIds.sendPasswordErrorMessage, Toast.LENGTH_LONG).show()
    }

    override fun enableConfirm() {
        confirmButton.isEnabled = true
    }

    override fun disableConfirm() {
        confirmButton.isEnabled = false
    }

    override fun openPage(page: PageItem) {
        router.showPage(page)
        close()
    }

    override fun close() {
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

    /** The code field: typed text goes to the code presenter, its error shows under the field. */
    private inner class CodeInputView : MvpView<SearchInputPresenterContract>(), SearchInputViewContract {
        init {
            codeView.editText?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    codeView.error = null
                    presenter?.onQueryChanged(s?.toString())
                }
            })
            codeView.editText?.setOnFocusChangeListener { _, hasFocus -> presenter?.onFocusChanged(hasFocus) }
        }

        override fun setText(text: String) {
            codeView.error = text.ifEmpty { null }
        }

        override fun showLoading() = Unit

        override fun setTextFromResource(id: Int) = setText(resources.getString(id))

        override fun hideLoading() = Unit

        override fun setQuery(query: String) {
            val editText = codeView.editText ?: return
            if (editText.text.toString() != query) {
                editText.setText(query)
            }
        }
    }
}
