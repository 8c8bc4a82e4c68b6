/*
 * Converts between language tag strings and Locale objects. From Lollipop on it uses the
 * platform's tag methods; below that it splits or joins on a hyphen by hand.
 */
package app.util

import android.os.Build
import java.util.Locale

fun String.toLocale(): Locale {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        Locale.forLanguageTag(this)
    } else {
        // Only the first two parts are used, so en-US becomes language en and country US.
        val parts = split("-")

        if (parts.size > 1) {
            Locale(parts[0], parts[1])
        } else {
            Locale(parts[0]) // 'en'
        }
    }
}

fun Locale.toLanguageTagCompat(): String {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        toLanguageTag()
    } else {
        if (country != null && country.isNotEmpty()) {
            "$language-$country"
        } else {
            language
        }
    }
}
