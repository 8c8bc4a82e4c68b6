/*
 * Settings entry that shows a confirmation dialog and, on submit, calls Api().findMyRemote().
 */
package com.talnemex.prefs

import android.content.Context
import android.os.Bundle
import android.preference.DialogPreference
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import com.talnemex.api.Api
import com.talnemex.kotlin.extensions.rx.subscribeWithCallback
import com.talnemex.smartphone.R

class PreferenceFindMyRemote(context: Context, attrs: AttributeSet) : DialogPreference(context, attrs) {

    override fun showDialog(state: Bundle?) {
        AlertDialog.Builder(context)
            .setTitle(R.string.pref_find_my_remote_title)
            .setMessage(R.string.pref_find_my_remote_description)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(R.string.pref_find_my_remote_submit_button) { _, _ ->
                Api().findMyRemote().subscribeWithCallback(onNext = {})
            }
            .show()
    }

}
