/*
 * Binds a promo code screen to its presenter: a text field, a submit button and a loading
 * indicator. Typing and clicks go to the presenter. The presenter sends back a ContentState, and
 * renderState applies it to every widget in one pass. The isSettingText flag keeps programmatic
 * text updates from looping back as user edits.
 */
package com.talnemex.v3.view

import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.kotlin.extensions.view.onTextChanged
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.PromoCodeContract
import com.talnemex.v3.contract.PromoCodePresenter
import com.talnemex.v3.contract.PromoCodeState
import com.talnemex.v3.items.ContentState
import com.talnemex.v3.items.PromoCodeItem
import com.talnemex.v3.navigation.Router
import tv.core.resources.R

class PromoCodePageView(
    private val input: TextInputLayout,
    private val submitButton: View,
    private val loadingIndicator: View,
    private val router: Router
) : MvpView<PromoCodePresenter>(), PromoCodeContract {
    // Set while the text is updated from the state, so the change is not sent back to the presenter
    private var isSettingText = false
    private val errorText: String = resources.getString(R.string.promo_invalid)

    init {
        submitButton.setOnClickListener { presenter?.activatePromo() }
        // A null text is sent as an empty string.
        input.editText?.onTextChanged { text ->
            if (!isSettingText) presenter?.onCodeChanged(text ?: "")
        }
    }

    override fun openPromoCode(code: PromoCodeItem) {
        router.showPromoProducts(code)
    }

    override fun renderState(state: ContentState<PromoCodeState>) {
        // Only a Content state yields a value. Any other state gives null, which shows the loader,
        // disables the input and disables the button.
        val newState = (state as? ContentState.Content)?.content

        loadingIndicator.setVisible(newState == null)

        input.isEnabled = newState != null
        // The button is enabled and focusable only for Content with isCodeEntered true. Content
        // with isCodeEntered false leaves it disabled.
        submitButton.isEnabled = newState != null && newState.isCodeEntered
        submitButton.isFocusable = newState != null && newState.isCodeEntered
        input.error = newState?.takeIf { it.isCodeError }?.let { errorText }

        newState?.let { s ->
            if (s.code != input.editText?.text?.toString()) {
                isSettingText = true
                input.editText?.setText(s.code)
                isSettingText = false
            }
        }
    }
}
