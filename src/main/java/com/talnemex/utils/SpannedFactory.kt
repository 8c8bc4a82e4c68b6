package com.talnemex.utils

import android.content.Context
import android.text.Spanned

/** Builds a styled text when it is shown, with the context of the screen showing it. */
fun interface SpannedFactory {
    fun create(context: Context): Spanned
}
