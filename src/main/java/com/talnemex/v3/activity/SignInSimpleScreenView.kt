/*
 * Binds the simple sign-in layout to observable state inherited from AuthView. Views are looked up
 * once at construction. The init block wires the buttons to the presenter fetched through actions,
 * and subscribes to the inherited fields so that each change is copied onto a view. bindInput
 * keeps each text field and its input model in sync in both directions, and sendPasswordTimerView
 * relabels the send-password button as a countdown ticks.
 */
package com.talnemex.v3.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.databinding.Observable
import androidx.databinding.ObservableField
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.smartphone.R
import com.talnemex.v3.contract.AuthPresenterContract
import com.talnemex.v3.contract.CountdownView
import com.talnemex.v3.contract.SignInSimpleView
import com.talnemex.v3.navigation.Router
import com.talnemex.v3.presenter.SignInSimplePresenter
import com.talnemex.v3.view.AuthView
import com.talnemex.v3.view.SearchInputPresenter
import com.talnemex.v3.view.ViewContext

/**
 * View of the simple sign-in screen: username and password fields, a "send password" button that
 * shows the countdown until it may be pressed again, and the sign-in button. The AuthView fields
 * are shown on the plain layout's views by hand.
 */
class SignInSimpleScreenView(
    viewContext: ViewContext,
    router: Router,
    root: View,
    private val actions: () -> SignInSimplePresenter?
) : AuthView<AuthPresenterContract>(viewContext, router), SignInSimpleView {

    /**
     * The non-null types make construction throw if the layout lacks any of these ids.
     */
    private val usernameLayout: TextInputLayout = root.findViewById(R.id.phone)
    private val passwordLayout: TextInputLayout = root.findViewById(R.id.passwordLayout)
    private val sendPasswordButton: Button = root.findViewById(R.id.passwordButton)
    private val signInButton: Button = root.findViewById(R.id.signInBtn)
    private val authErrorView: TextView = root.findViewById(R.id.authError)
    private val loadingView: View = root.findViewById(R.id.loading)

    /**
     * A positive count shows the formatted timer text; for example, 30 gives resend_code_timer
     * filled with 30. Zero or less restores the plain send label.
     */
    override val sendPasswordTimerView = object : CountdownView {
        override fun showSecondsLeft(seconds: Int) {
            sendPasswordButton.text = if (seconds > 0) {
                resources.getString(R.string.resend_code_timer, seconds)
            } else {
                resources.getString(R.string.sign_in_using_gsm)
            }
        }
    }

    init {
        // Username text feeds viewState's query, and viewState.textField is shown as that field's
        // error.
        bindInput(usernameLayout, viewState, viewState.textField)
        // The password field is bound the same way to dialogHelper, with its text field as the
        // error.
        bindInput(passwordLayout, dialogHelper, dialogHelper.text)
        // The presenter is fetched on each click, so when actions returns null the click does
        // nothing.
        sendPasswordButton.setOnClickListener { actions()?.requestPassword() }
        signInButton.setOnClickListener { actions()?.signIn() }
        // Property callbacks fire only on later changes, so the current value is applied once
        // here.
        signInButton.isEnabled = loginEnabled.get()
        loginEnabled.onChange { signInButton.isEnabled = loginEnabled.get() }
        authError.onChange { showText(authErrorView, authError.get()) }
        loading.onChange { loadingView.visibility = if (loading.get()) View.VISIBLE else View.GONE }
        // An empty number is skipped, so clearing phoneNumberField never wipes the username field.
        phoneNumberField.onChange {
            val number = phoneNumberField.get().orEmpty()
            if (number.isNotEmpty()) viewState.setQuery(number)
        }
    }

    override fun enableSendPasswordButton() {
        sendPasswordButton.isEnabled = true
    }

    override fun disableSendPasswordButton() {
        sendPasswordButton.isEnabled = false
    }

    /** Typed text goes to the input model's query; its query and error text come back to the field. */
    private fun bindInput(layout: TextInputLayout, input: SearchInputPresenter, errorText: ObservableField<String>) {
        // Without an EditText nothing is bound, not even the error text.
        val editText: EditText = layout.editText ?: return
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString().orEmpty()
                // This equality check and the one below stop a loop, because setText fires this
                // watcher and set fires the query callback. Typing "a" sets the query to "a", and
                // the query callback then finds the text already equal and does nothing.
                if (text != input.query.get().orEmpty()) input.query.set(text)
            }
        })
        editText.setOnFocusChangeListener { _, hasFocus -> input.onFocusChange(hasFocus) }
        input.query.onChange {
            val query = input.query.get().orEmpty()
            if (editText.text.toString() != query) editText.setText(query)
        }
        // An empty error is turned into null, which clears the layout's error.
        errorText.onChange { layout.error = errorText.get()?.ifEmpty { null } }
    }

    private fun showText(view: TextView, text: String?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Runs action on every change of the observable, whatever propertyId is reported.
     */
    private fun Observable.onChange(action: () -> Unit) {
        addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
            override fun onPropertyChanged(sender: Observable?, propertyId: Int) = action()
        })
    }
}
