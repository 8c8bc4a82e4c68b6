/*
 * Chooses the app's UI locale and applies it to a Context. `wrapContext` calls `resolveLocale`,
 * which combines the stored language choice, the `acceptable_locales` and `default_locale`
 * resources and an optional code-replacement map. `applyLocale` then sets the process default and
 * builds a localized Context suited to the API level. `saveLanguage` writes the same preference
 * key that `resolveLocale` reads, so a saved choice only takes effect on the next `wrapContext`
 * call.
 */
package app.locale

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.LocaleList
import android.text.TextUtils
import app.util.toLanguageTagCompat
import app.util.toLocale
import java.util.Locale

object LocaleManager {

    /**
     * This is captured once, when the object is first used. `applyLocale` later calls
     * `Locale.setDefault`, so reading `getDefault()` afterwards would return the app's chosen
     * locale rather than the device's.
     */
    private val initialSystemLocale = Locale.getDefault()

    private fun getLanguageReplacements(context: Context) =
        context.resources.let {
            val from = it.getStringArray(R.array.replace_language_from)
            val to = it.getStringArray(R.array.replace_language_to)
            // Entries are paired by index, so extra entries in the longer array are dropped. With
            // duplicate `from` codes, the last pair wins.
            from.zip(to).toMap()
        }

    private fun applyLocale(context: Context, newLocale: Locale): Context = with(context) {
        Locale.setDefault(newLocale)
        when {
            // On N and later, the LocaleList default is set as well, so lookups through LocaleList
            // agree with `Locale.getDefault`.
            SDK_INT >= Build.VERSION_CODES.N -> {
                val config = Configuration().apply {
                    setLocale(newLocale)
                    LocaleList(newLocale).also {
                        LocaleList.setDefault(it)
                        setLocales(it)
                    }
                }
                val newContext = createConfigurationContext(config)
                newContext
            }

            SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 -> createConfigurationContext(
                Configuration().apply {
                    setLocale(newLocale)
                }
            )

            else -> {
                // On the oldest path, the existing resources configuration is changed in place,
                // and the same context is returned rather than a new one.
                resources.updateConfiguration(
                    resources.configuration.apply {
                        locale = newLocale
                    },
                    resources.displayMetrics
                )
                this
            }
        }
    }

    private fun resolveLocale(context: Context): Locale? {
        val defaultLocale = context.getString(R.string.default_locale)
        val switchedLanguage = getStringPref(
            context,
            context.resources.getString(R.string.switch_language),
            ""
        )

        val acceptableLocales =
            context.resources.getStringArray(R.array.acceptable_locales).toMutableSet()
                .apply {
                    // The default and saved codes are added only when the resource list is
                    // non-empty. An empty set must stay empty, because `matchesAcceptable` reads
                    // it as "accept anything".
                    if (isNotEmpty()) {
                        listOf(defaultLocale, switchedLanguage)
                            .filter { it.isNotBlank() }
                            .forEach { add(it) }
                    }
                }

        // For example, with a saved "de" and a non-empty list, the result is "de". If the list is
        // empty, the saved choice is ignored and the device locale is used.
        val languageFromPhone =
            if (switchedLanguage.isNotEmpty() && acceptableLocales.isNotEmpty()) {
                switchedLanguage
            } else {
                initialSystemLocale.toLanguageTagCompat()
            }

        // Optional mapping of one language code to another, taken from resources.
        val targetLanguage = getLanguageReplacements(context)
            .takeIf { it.isNotEmpty() }
            ?.get(languageFromPhone)
            ?: languageFromPhone
        // The match is a substring test, so "en" is accepted when the set holds "en-US".
        return if (targetLanguage.matchesAcceptable(acceptableLocales)) {
            targetLanguage.toLocale()
        } else {
            // If there is no default, this returns null, and `wrapContext` hands back the context
            // unchanged.
            defaultLocale.takeIf { it.isNotEmpty() }?.toLocale()
        }
    }

    /**
     * A ClassCastException means a non-String value is stored under this key; the fallback is used
     * instead.
     */
    private fun getStringPref(context: Context, key: String, fallback: String): String = try {
        getPrefs(context).getString(key, fallback) ?: fallback
    } catch (e: ClassCastException) {
        fallback
    }

    private fun getPrefs(context: Context): SharedPreferences = context.getSharedPreferences(
        "${context.packageName}_preferences", Context.MODE_PRIVATE
    )

    // An empty set accepts any language.
    private fun String.matchesAcceptable(acceptableLocales: Set<String>): Boolean {
        return acceptableLocales.isEmpty() || acceptableLocales.any { it.contains(this) }
    }

    @JvmStatic
    fun saveLanguage(value: String, context: Context) {
        savePref(context.getString(R.string.switch_language), value, context)
    }

    private fun savePref(key: String, value: String, context: Context) {
        // An empty value or key is skipped, so this call cannot clear a saved language. `commit`
        // writes synchronously.
        if (key.isNotEmpty() && !TextUtils.isEmpty(value)) getPrefs(context).edit()
            .putString(key, value).commit()
    }

    @JvmStatic
    fun wrapContext(context: Context): Context {
        val locale = resolveLocale(context)
        return when {
            locale != null -> applyLocale(context, locale)
            else -> context
        }
    }

    /**
     * This returns null, not an empty list, when the resource array has no entries.
     */
    fun getAcceptableLocales(context: Context) =
        context.resources.getStringArray(R.array.acceptable_locales).let {
            it.ifEmpty { null }?.toList()
        }
}
