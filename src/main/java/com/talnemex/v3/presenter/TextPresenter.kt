/*
 * Holds the text and the error of one input so they outlive a detached view. setText, setError and
 * reset push values to the view, onQueryChanged takes typed text from it, and onViewAttached
 * replays both. onTextChanged fires only when the stored text actually changes.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.contract.SearchInputPresenterContract
import com.talnemex.v3.contract.SearchInputViewContract

/**
 * Child presenter of one text input: keeps the typed text, shows an error text under the input
 * and reports text changes and focus changes.
 */
open class TextPresenter(private val onTextChanged: () -> Unit) : MvpPresenter<SearchInputViewContract>(),
    SearchInputPresenterContract {

    private var currentText = ""
    private var errorText = ""
    private var focusListener: (Boolean) -> Unit = {}

    val text: String get() = currentText

    fun setOnFocusChanged(listener: (Boolean) -> Unit) {
        focusListener = listener
    }

    fun setText(value: String) {
        // Compared before the assignment. The view is always updated, but equal text is not
        // reported.
        val changed = value != currentText
        currentText = value
        view?.setQuery(value)
        if (changed) onTextChanged()
    }

    fun setError(message: String) {
        errorText = message
        view?.setText(message)
    }

    fun setErrorText(message: String) = setError(message)

    fun showErrorMessage(messageId: Int) = setError(resources.getString(messageId))

    /** Clears both the text and the error. */
    fun reset() {
        // Unlike setText, clearing does not call onTextChanged.
        currentText = ""
        errorText = ""
        view?.setQuery("")
        view?.setText("")
    }

    /**
     * Text coming from the view is not echoed back to it. A null query counts as empty.
     */
    override fun onQueryChanged(query: String?) {
        val value = query ?: ""
        if (value != currentText) {
            currentText = value
            onTextChanged()
        }
    }

    override fun onFocusChanged(hasFocus: Boolean) = focusListener(hasFocus)

    /**
     * Replays the stored text and error, which may have changed while no view was attached.
     */
    override fun onViewAttached() {
        super.onViewAttached()
        view?.setQuery(currentText)
        view?.setText(errorText)
    }
}
