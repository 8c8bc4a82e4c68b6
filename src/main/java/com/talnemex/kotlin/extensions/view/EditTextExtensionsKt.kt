/*
 * Registers a TextWatcher that, after every edit, passes the EditText's full text as a String to
 * the callback; the before and during hooks do nothing.
 */
package com.talnemex.kotlin.extensions.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

fun EditText.onTextChanged(onTextChanged: (text: String?) -> Unit) {
    addTextChangedListener(
        object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                onTextChanged.invoke(s?.toString())
            }
        }
    )
}
