/*
 * Settings entry that lets the user pick the app language from a list of locale tags, then
 * restarts the app to apply it. showDialog builds one row for each tag whose locale has a
 * non-empty name in its own language and preselects the current language. On confirm, it saves a
 * different choice through LocaleManager and schedules a restart.
 */
package com.talnemex.prefs

import android.content.Context
import android.os.Bundle
import android.preference.DialogPreference
import android.util.AttributeSet
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.locale.LocaleManager
import app.util.toLanguageTagCompat
import app.util.toLocale
import com.talnemex.fragment.SettingsFragment
import com.talnemex.libcommonutils.RestartHelper
import com.talnemex.smartphone.R
import com.talnemex.utils.LogTv
import com.talnemex.utils.lifecycle.ActivityHolder

class PreferenceSelectLanguage(
    context: Context,
    attrs: AttributeSet
) : DialogPreference(context, attrs) {

    private val TAG = "PreferenceSelectLanguage"

    override fun showDialog(state: Bundle?) {
        val acceptableLocales = SettingsFragment.getDeviceList(context)
        // A null list means no dialog is shown.
        if (acceptableLocales != null) {
            val locales = acceptableLocales.map { it.toLocale() }
            // Names are in each locale's own language, with the first letter capitalized. Example:
            // if the second of three tags has an empty name, both lists keep the first and third
            // tags, so row 1 maps to the third tag.
            val acceptedLanguages = locales.map { it.getDisplayLanguage(it) }
                .filter { !it.isNullOrEmpty() }
                .map { it.substring(0, 1).uppercase() + it.substring(1) }
            // Tags of the shown rows, in the same order, so row positions match.
            val shownLocales = acceptableLocales.filterIndexed { i, _ ->
                !locales[i].getDisplayLanguage(locales[i]).isNullOrEmpty()
            }
            val language = context.resources.configuration.locale
                .toLanguageTagCompat()
            // A current locale missing from the list gives -1, which is coerced to row 0.
            val index = shownLocales.indexOf(language).coerceAtLeast(0)
            // Set only once the dialog is shown; until then it is null and the confirm handler
            // does nothing.
            var listView: ListView? = null
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.select_language)
                .setSingleChoiceItems(acceptedLanguages.toTypedArray(), index) { _, _ -> }
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.choose) { _, _ ->
                    listView?.let {
                        if (it.checkedItemPosition < shownLocales.size) {
                            val selected = shownLocales[it.checkedItemPosition]
                            // Picking the current language again closes the dialog without saving
                            // or restarting.
                            if (language != selected) {
                                LogTv.d(TAG, "selected locale ", selected)
                                LocaleManager.saveLanguage(selected, context)

                                val view = ActivityHolder.getActivity().window.decorView
                                Toast.makeText(context, R.string.app_will_be_restarted, Toast
                                    .LENGTH_SHORT)
                                    .show()
                                // The restart runs 1000 ms later on the current activity's window,
                                // after the toast is shown.
                                view.postDelayed({
                                    RestartHelper.restartApp(context)
                                }, 1000)
                            }
                        }
                    }
                }
                .create()
            dialog.setOnShowListener { listView = dialog.listView }
            dialog.show()
        }
    }
}
