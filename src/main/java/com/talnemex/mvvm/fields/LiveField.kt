package com.talnemex.mvvm.fields

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

/**
 * It is LiveData wrapper with a few simple enhancements:
 * 1. Initial value is never null
 * 1. When distinct, observer notifying ensures you the value is changed
 */
class LiveField<T : Any>(value: T, distinct: Boolean) : BaseLiveField<T>(value, distinct) {
    /**
     * T is non-null and only non-null values can be set, so this !! holds.
     */
    override fun getValue(): T = super.getValue()!!

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        super.observe(owner, observer)
    }

    override fun observeForever(observer: Observer<in T>) {
        super.observeForever(observer)
    }

    override fun postValue(value: T) {
        super.postValue(value)
    }

    override fun removeObserver(observer: Observer<in T>) {
        super.removeObserver(observer)
    }

    override fun setValue(value: T) { super.setValue(value) }

    /**
     * Accepts a FieldObserver in place of a plain Observer, giving callers a typed listener.
     */
    fun observeTyped(owner: LifecycleOwner, observer: FieldObserver<in T>) = super.observe(owner, observer)
}
