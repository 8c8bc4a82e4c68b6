/*
 * Turns a TextInputLayout into a read-only date field: tapping it opens a DatePickerDialog, and
 * the chosen day is stored and shown as dd.MM.yyyy text through DateFormatter. The held date seeds
 * the dialog and is replaced by setDate, called by outside code or after a pick. The visibility
 * callback gets true when the dialog opens and false when it is dismissed.
 */
package com.talnemex.smartphone.screens.searchByDate

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout
import java.util.Calendar
import java.util.Date

class SearchDatePicker(private val inputLayout: TextInputLayout, val onChangePickerVisibility: (Boolean) -> Unit) {
    private val editText: EditText = inputLayout.editText!!
    private val dateSetListener = DatePickerDialog.OnDateSetListener{ view, year, month, dayOfMonth -> onDateSet(view, year, month, dayOfMonth)}
    private var date: Date? = null

    init {
        // Not focusable, so a tap fires the click listener and opens the dialog instead of
        // bringing up the keyboard.
        editText.isFocusable = false
        editText.setOnClickListener { it -> onFieldClicked(it) }
    }

    private fun updateText() {
        // A null date sets null text, which clears the field.
        editText.setText(date?.let { DateFormatter.format(it!!) })
    }

    fun setErrorText(error: String) {
        inputLayout.error = error
    }

    fun setErrorRes(@StringRes errorResId: Int) {
        inputLayout.error = inputLayout.resources.getString(errorResId)
    }

    fun clearError() {
        inputLayout.error = null
    }

    val text: String
        get() = editText.text.toString()

    fun setDate(date: Date?) {
        this.date = date
        updateText()
    }

    private fun onFieldClicked(view: View) {
        onChangePickerVisibility(true)
        val calendar = Calendar.getInstance()
        // With no date yet, the dialog opens on today.
        calendar.time = date ?: Date(System.currentTimeMillis())
        val dialog: DatePickerDialog = DatePickerDialog(
            editText.context,
            dateSetListener,
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
        )
        dialog.setOnDismissListener { onPickerDismissed(it) }
        dialog.show()
    }

    private fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        applyDate(year, month, dayOfMonth)
    }

    private fun onPickerDismissed(dialog: DialogInterface) {
        onChangePickerVisibility(false)
    }

    private fun applyDate(year: Int, month: Int, dayOfMonth: Int) {
        // Starts from now and overrides only the day, so the time of day of the pick remains in
        // the stored date.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, year)
        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        setDate(calendar.time)
    }
}
