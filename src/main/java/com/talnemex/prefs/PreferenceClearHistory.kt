/*
 * Settings entry that asks the user to confirm clearing search history. On yes, it broadcasts an
 * ACTION_SEARCH intent carrying the clearHist extra through TvLocalBroadcastManager and shows a
 * toast. The dialog is built lazily on its first show and then reused, and whether it is open
 * survives state saving through a bundle flag.
 */
package com.talnemex.prefs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.preference.DialogPreference
import android.util.AttributeSet
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.util.toBundle
import com.talnemex.smartphone.R
import com.talnemex.utils.TvLocalBroadcastManager

class PreferenceClearHistory : DialogPreference {
    private var dialog: Dialog? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    private fun createDialog() {
        dialog = AlertDialog.Builder(context)
            .setTitle(R.string.pref_clear_search_history_title)
            .setMessage(R.string.pref_clear_search_history_message)
            .setPositiveButton(R.string.pref_clear_search_history_yes, ClearHistoryClickListener())
            .setNegativeButton(R.string.pref_clear_search_history_no, null)
            .create()
    }

    private fun sendIntent(intent: Intent) {
        TvLocalBroadcastManager.get().sendBroadcast(intent)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle && state.getBoolean("DIALOG_SHOWN", false)) {
            showDialog(null)
        }
        // The superclass always receives null here, so only the bundle's flag is restored.
        super.onRestoreInstanceState(null)
    }

    override fun onSaveInstanceState(): Parcelable {
        // The superclass's own saved state is discarded; only the DIALOG_SHOWN flag is returned.
        super.onSaveInstanceState()
        val isShown = dialog?.isShowing ?: false
        val bundle = toBundle("DIALOG_SHOWN" to isShown)
        // Dismissed after its state is recorded, so the restored instance reopens it through
        // onRestoreInstanceState.
        if (isShown) {
            dialog?.dismiss()
        }
        return bundle
    }

    /**
     * The state argument is ignored, and the same dialog object is shown again on each call.
     */
    override fun showDialog(state: Bundle?) {
        if (dialog == null) {
            createDialog()
        }
        dialog?.show()
    }

    private inner class ClearHistoryClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            val intent = Intent(Intent.ACTION_SEARCH).putExtra("clearHist", true)
            sendIntent(intent)
            Toast.makeText(context, R.string.text_search_history_deleted, Toast.LENGTH_SHORT)
                .show()
        }
    }

    companion object
}
