/*
 * Exposes the input text and its auth input type as observable fields for data binding, and
 * setText sends the presenter's text into textField.
 */
package com.talnemex.v3.view

import androidx.databinding.ObservableField
import com.talnemex.v3.items.AuthConfigItem

class InputFieldViewModel(viewContext: ViewContext) : SearchInputPresenter(viewContext) {

    val textField = ObservableField<String>()
    val inputTypeField = ObservableField<AuthConfigItem.AuthType>()

    override fun setText(text: String) = textField.set(text)

    fun setInputType(inputType: AuthConfigItem.AuthType) = inputTypeField.set(inputType)
}
