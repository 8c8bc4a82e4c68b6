/*
 * Owns a lazily built dialog with start and end date pickers and reports validated dates to
 * applyDates. The dialog and both pickers are created on the first show and reused afterwards;
 * later shows only preload the pickers with the given dates. The positive button's builder handler
 * does nothing, and onDialogShow replaces it so that validateAndApply decides whether the dialog
 * closes. While a picker reports true through its callback, the dialog is hidden, and it is shown
 * again on false.
 */
package com.talnemex.smartphone.screens.searchByDate

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.StringIds
import java.util.Date

class FilterDateDialogHolder(private val applyDates: (startDate: Date?, endDate: Date?) -> Unit) {

    private val titleRes = StringIds.filter_by_date

    private var dialog: AlertDialog? = null
    private var startInput: SearchDatePicker? = null
    private var endInput: SearchDatePicker? = null

    private fun getDialogView(context: Context): View {
        val view = LayoutInflater.from(context).inflate(LayoutIds.dialog_filter_dates, null)
        val startLayout = view.findViewById<TextInputLayout>(ResourceIds.start_date_container)
        // A true value hides the dialog and false shows it again; both pickers share this
        // behaviour.
        startInput = SearchDatePicker(startLayout) { hasCalendar -> setDialogVisible(!hasCalendar) }
        val endLayout = view.findViewById<TextInputLayout>(ResourceIds.end_date_container)
        endInput = SearchDatePicker(endLayout) { hasCalendar -> setDialogVisible(!hasCalendar) }
        return view
    }

    private fun setDialogVisible(visible: Boolean) {
        // Does nothing before the dialog exists; showing it again also clears old errors on both
        // fields.
        dialog?.let { dialog ->
            if (visible) {
                startInput?.clearError()
                endInput?.clearError()
                dialog.show()
            } else {
                dialog.hide()
            }
        }
    }

    /**
     * Passed to the builder so the positive button exists; its real listener is set in
     * onDialogShow.
     */
    private fun ignoreClick(dialog: DialogInterface, which: Int) {}

    private fun validateAndApply() {
        val startValue = DateFormatter.parse(startInput?.text)
        val endValue = DateFormatter.parse(endInput?.text)
        // The start-after-end check runs before the lower-bound check, and dates are applied only
        // when both pass. The end date goes through DateFormatter.endOfDay before it is reported,
        // and the dialog is dismissed only on success.
        if (endValue != null && startValue != null && startValue.after(endValue)) {
            endInput?.setErrorRes(StringIds.start_date_after_end_date)
        } else if (startValue != null && startValue.before(minDate)) {
            val error = String.format(TvApplication.instance.resources.getString(StringIds.start_date_too_early), minDateString)
            endInput?.setErrorText(error)
        } else {
            endInput?.clearError()
            applyDates(startValue, endValue?.let { DateFormatter.endOfDay(it) })
            dialog?.dismiss()
        }
    }

    private fun onApplyClick(view: View) = validateAndApply()

    // The positive button is rebound so that a failed validation keeps the dialog open
    private fun onDialogShow(dialog: DialogInterface) {
        // Reads the stored AlertDialog because getButton is not on the DialogInterface parameter.
        this@FilterDateDialogHolder.dialog?.getButton(DialogInterface.BUTTON_POSITIVE)
                ?.setOnClickListener(::onApplyClick)
    }

    fun show(context: Context, startDate: Date?, endDate: Date?) {
        // Built once; setCancelable(false) keeps back presses and outside taps from closing it, so
        // only Cancel or a successful apply do.
        if (dialog == null) {
            dialog = AlertDialog.Builder(context)
                    .setTitle(titleRes)
                    .setView(getDialogView(context))
                    .setPositiveButton(StringIds.apply, ::ignoreClick)
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create()
                    .apply {
                        setOnShowListener(::onDialogShow)
                    }
        }
        // Set after the first build, which creates the pickers.
        startInput?.setDate(startDate)
        endInput?.setDate(endDate)
        dialog?.show()
    }

    companion object {
        private const val minDateString = "01.01.1900"
        /**
         * Parsed once from minDateString, which is also the text put into the too-early error
         * message.
         */
        private val minDate = DateFormatter.parse(minDateString)
    }
}
