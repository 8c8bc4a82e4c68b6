package com.talnemex.utils

import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * Makes a string preference observable. Every change goes into a BehaviorSubject seeded with the
 * stored value, which may be null. Repeated equal values are filtered out.
 */
class StringPreference(preferenceKey: String) : app.android.preferences.StringPreference(preferenceKey) {

    override fun onValueChanged() {
        super.onValueChanged()
        valueSubject.onNext(value)
    }

    private val valueSubject: BehaviorSubject<String?> = BehaviorSubject.create(value)

    fun observeDistinctValues(): Observable<String?> {
        return valueSubject.asObservable().distinctUntilChanged()
    }

}
