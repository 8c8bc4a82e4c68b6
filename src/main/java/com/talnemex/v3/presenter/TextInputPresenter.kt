package com.talnemex.v3.presenter

/** The presenter side of a text input; [OnTextChangedListener] hears each change of its text. */
interface TextInputPresenter {
    fun interface OnTextChangedListener {
        fun onTextChanged()
    }
}
