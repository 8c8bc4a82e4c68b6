package com.talnemex.v3.view.password

import androidx.core.util.PatternsCompat

/** Checks of values typed into input fields. */
object InputValidator {
    fun isValidEmail(email: String): Boolean = PatternsCompat.EMAIL_ADDRESS.matcher(email).matches()
}
