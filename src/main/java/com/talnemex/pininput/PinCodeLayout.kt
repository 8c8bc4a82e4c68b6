/*
 * A PIN entry view: ten digit buttons append to pinInput, a delete button removes the last
 * character, and four symbol views are repainted filled or empty to show progress. When the last
 * position fills, the completed-input listener receives the string. Digit and delete input is
 * ignored while the loading view is visible. A configuration change reinflates every view and
 * restores the stored message and forgot-PIN listener, which is why both are kept in fields.
 */
package com.talnemex.pininput

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.talnemex.kotlin.extensions.view.isVisible

class PinCodeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * One view per PIN position; its size caps the PIN length in onDigitEntered.
     */
    private lateinit var symbolViews: List<View>
    private lateinit var errorView: TextView
    private lateinit var messageView: TextView
    private lateinit var commentView: TextView
    private lateinit var loadingView: View
    private lateinit var forgotPinCodeView: TextView
    private var fingerprintLogoView: TextView? = null
    private var pinInput = ""
    /**
     * Kept so inflateViews can reapply it after reinflation.
     */
    private var message = ""
    private var inputCompletedListener: (String) -> Unit = {}
    private var forgotPinCodeListener: (() -> Unit)? = null

    init {
        inflateViews()
    }

    private fun deleteLastDigit() {
        // The digits cannot be edited while the loading indicator is shown.
        if (loadingView.isVisible) {
            return
        }
        if (pinInput.isNotEmpty()) {
            pinInput = pinInput.dropLast(1)
        }
        // Repaints even when nothing was removed, which also hides any error text.
        updateSymbols()
    }

    private fun inflateViews() {
        // Clears the old children so reinflating on a configuration change does not add a second
        // copy.
        removeAllViews()
        val inflater = LayoutInflater.from(context)
        val root = inflater.inflate(R.layout.pin_code_layout, this, true) as ViewGroup

        errorView = root.findViewById(R.id.error)
        messageView = root.findViewById(R.id.message)
        commentView = root.findViewById(R.id.comment)
        loadingView = root.findViewById<FrameLayout>(R.id.loadingIndicator)
        forgotPinCodeView = root.findViewById<Button>(R.id.forgotPinCode)
        fingerprintLogoView = root.findViewById(R.id.fingerprintLogo)
        symbolViews = (1..4).map {
            val container: LinearLayout = root.findViewById(R.id.symbols)
            // Inflated with attach false and then added once; only the inner view with id symbol
            // is kept.
            val symbol = inflater.inflate(R.layout.pin_symbol, container, false)
            container.addView(symbol)
            symbol.findViewById<View>(R.id.symbol)
        }
        symbolViews.forEach { it.setBackgroundResource(R.drawable.pin_symbol_empty) }
        // The position of each button in this list is the digit it enters
        listOf<Button>(root.findViewById(R.id.digit1),
                root.findViewById(R.id.digit2),
                root.findViewById(R.id.digit3),
                root.findViewById(R.id.digit4),
                root.findViewById(R.id.digit5),
                root.findViewById(R.id.digit6),
                root.findViewById(R.id.digit7),
                root.findViewById(R.id.digit8),
                root.findViewById(R.id.digit9),
                root.findViewById(R.id.digit10))
                .forEachIndexed { i, button -> button.setOnClickListener { onDigitEntered(i) } }
        root.findViewById<ImageButton>(R.id.delete).setOnClickListener { deleteLastDigit() }
        // Reapplies the saved message; this also hides loading and clears pinInput, so reinflation
        // discards partly typed digits.
        setMessage(message)
        updateForgotPinCodeButton()
        requestRootFocus()
    }

    private fun onDigitEntered(i: Int) {
        if (loadingView.isVisible) {
            return
        }
        if (pinInput.length >= symbolViews.size) {
            return
        }
        // Appends the index as text, e.g. "12" plus i = 5 gives "125".
        pinInput += i
        updateSymbols()
        // Fires once per fill, since further digits are rejected until pinInput shrinks via
        // deletion, showError or setMessage.
        if (pinInput.length == symbolViews.size) {
            inputCompletedListener(pinInput)
        }
    }

    private fun updateSymbols() {
        val length = pinInput.length
        // With length 2, views 0 and 1 get the filled drawable and views 2 and 3 the empty one.
        symbolViews.forEachIndexed { i, view -> view.setBackgroundResource(if (i < length) R.drawable.pin_symbol_filled else R.drawable.pin_symbol_empty) }
        errorView.visibility = View.INVISIBLE
    }

    private fun updateForgotPinCodeButton() {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        forgotPinCodeView.visibility = if (forgotPinCodeListener != null) View.VISIBLE else View.INVISIBLE
        if (forgotPinCodeListener == null) {
            forgotPinCodeView.setOnClickListener(null)
        } else {
            forgotPinCodeView.setOnClickListener { forgotPinCodeListener?.invoke() }
        }
    }

    fun refresh() {
        updateSymbols()
    }

    fun hideLoading() {
        loadingView.isVisible = false
    }

    fun requestRootFocus() {
        rootView.requestFocus()
    }

    fun showError(errorText: String) {
        // The error drawable stays until the next updateSymbols call, such as a digit press or
        // refresh.
        symbolViews.forEach { it.setBackgroundResource(R.drawable.pin_symbol_error) }
        pinInput = ""
        errorView.text = errorText
        errorView.visibility = View.VISIBLE
        loadingView.isVisible = false
    }

    fun showLoading() {
        loadingView.isVisible = true
    }

    fun setMessage(message: String) {
        this.message = message
        messageView.text = message
        loadingView.isVisible = false
        pinInput = ""
        updateSymbols()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        inflateViews()
    }

    fun setComment(comment: String?) {
        commentView.text = comment
        // Null hides the comment view; an empty string still shows it.
        commentView.isVisible = comment != null
    }

    fun setFingerprintLogoVisible(isVisible: Boolean) {
        fingerprintLogoView?.isVisible = isVisible
        // Also hides any error text and repaints the symbols from the current input.
        refresh()
    }

    fun setOnForgotPinCodeButtonClickListener(listener: (() -> Unit)?) {
        forgotPinCodeListener = listener
        updateForgotPinCodeButton()
    }

    fun setOnInputCompletedListener(listener: (String) -> Unit) {
        inputCompletedListener = listener
    }
}
