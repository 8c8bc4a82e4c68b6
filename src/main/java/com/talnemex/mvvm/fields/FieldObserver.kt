/*
 * Observer subtype redeclaring onChanged, accepted by LiveField.observeTyped.
 */
package com.talnemex.mvvm.fields

import androidx.lifecycle.Observer

interface FieldObserver<T> : Observer<T> {
    override fun onChanged(value: T)
}
