package com.talnemex.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.Subscriptions

/** Yes/no confirmation dialogs as observables. */
object ConfirmDialogs {
    /**
     * Shows the dialog on subscribe and emits once: true for OK, false for Cancel or when the
     * dialog is dismissed otherwise. Unsubscribing closes the dialog.
     */
    @JvmStatic
    @JvmOverloads
    fun confirm(context: Context, title: String? = null, message: String): Observable<Boolean> =
        Observable.create<Boolean> { subscriber ->
            var answered = false
            fun answer(value: Boolean) {
                if (!answered) {
                    answered = true
                    subscriber.onNext(value)
                    subscriber.onCompleted()
                }
            }
            val dialog = AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> answer(true) }
                .setNegativeButton(android.R.string.cancel) { _, _ -> answer(false) }
                .setOnDismissListener { answer(false) }
                .show()
            subscriber.add(Subscriptions.create { dialog.dismiss() })
        }.subscribeOn(AndroidSchedulers.mainThread())
}
