/*
 * Turns a PlayerLanguage into a label. Default entries get a localized string chosen by type:
 * "disable CC" for subtitles and "default language" otherwise. All other entries get the
 * language's display name in the device locale, with its first letter capitalized.
 */
package com.talnemex.smartphone.screens.player.helpers

import app.android.player.R
import com.talnemex.app.TvApplication
import com.talnemex.eventbasedplayer.state.PlayerLanguage
import java.util.Locale

object LanguageNameFormatter {

    private fun resolveLanguageName(language: PlayerLanguage): String {
        // The language code is tried first. If it gives a blank name, the first subtag of the tag
        // is used, so "pt-BR" becomes Locale("pt"). If that also fails, the raw tag is returned,
        // or an empty string when there is none.
        var result: String? = language.languageCode?.let { Locale(it).displayLanguage }
            ?.takeUnless { it.isNullOrBlank() }

        if (result == null) {
            (language.languageTag)?.let {
                result = Locale(it.split("-").firstOrNull() ?: it)
                    .displayLanguage.takeUnless { it.isNullOrBlank() }
            }
        }
        return result ?: language.languageTag.orEmpty()
    }

    private fun getLocalizedDefaultLabel(language: PlayerLanguage): String {
        return TvApplication.instance.resources.getString(
            if (language.type == PlayerLanguage.Type.SUBTITLES)
                R.string.disable_cc
            else
                R.string.default_lang)
    }

    fun getDisplayName(item: PlayerLanguage): String {
        return if (item.isDefault) getLocalizedDefaultLabel(item)
        else resolveLanguageName(item).capitalize()
    }
}
