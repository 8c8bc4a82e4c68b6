/*
 * Robolectric tests of LocaleManager: a saved language must reach both a wrapped context's
 * configuration and the process default locale, and saving an empty one must leave the earlier
 * choice in place. The last offered locale must fall back to the English string for
 * select_language while numbers are formatted in that locale's own digits.
 */
package app.locale

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Locale

/** The language the app's contexts are wrapped in, after the user switches it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocaleManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Captured before any test changes it and restored after each one, since wrapContext also sets
     * the process default (checked at 338) and would otherwise leak into later tests.
     */
    private val processLocale = Locale.getDefault()

    @After
    fun restore() = Locale.setDefault(processLocale)

    @Test
    fun switchedLanguageIsAppliedAndAnEmptyOneIsNotSaved() {
        LocaleManager.saveLanguage("de", context)
        LocaleManager.saveLanguage("", context)

        val wrapped = LocaleManager.wrapContext(context)
        assertEquals("de", wrapped.resources.configuration.locales[0].language)
        assertEquals("de", Locale.getDefault().language)
    }

    @Test
    fun theOfferedSecondLanguageFallsBackToEnglishAndShowsItsNumbers() {
        LocaleManager.saveLanguage(LocaleManager.getAcceptableLocales(context)!!.last(), context)

        val wrapped = LocaleManager.wrapContext(context)
        assertEquals("fa", wrapped.resources.configuration.locales[0].language)
        assertEquals("Select language", wrapped.getString(R.string.select_language))
        // 12 formatted with the default locale must come out in Persian digits, not the ASCII 12,
        // showing the default locale itself was switched.
        assertEquals("۱۲", String.format(Locale.getDefault(), "%d", 12))
    }
}
