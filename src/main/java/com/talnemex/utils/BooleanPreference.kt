package com.talnemex.utils

import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Extends the library boolean preference so its value can be observed. Each change is pushed into
 * a BehaviorSubject that starts with the stored value. Subscribers get the current value first,
 * then only values that differ from the previous one.
 */
open class BooleanPreference (
        preferenceKey: String,
        defaultValue: Boolean = false)
    : app.android.preferences.BooleanPreference(preferenceKey, defaultValue, null) {

    protected override fun onValueChanged() {
        super.onValueChanged()
        valueSubject.onNext(value)
    }

    private val valueSubject: BehaviorSubject<Boolean> = BehaviorSubject.create(value)

    fun observeDistinctValues(): Observable<Boolean> {
        return valueSubject.asObservable().distinctUntilChanged()
    }

}
