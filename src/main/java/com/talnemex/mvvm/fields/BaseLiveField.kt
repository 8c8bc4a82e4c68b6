/*
 * MutableLiveData whose setValue, when distinct, drops values equal to the current one; postValue
 * hands setValue to ThreadUtils.runOnMainThread.
 */
package com.talnemex.mvvm.fields

import androidx.lifecycle.MutableLiveData
import com.talnemex.libcommonutils.ThreadUtils

abstract class BaseLiveField<T>(value: T, private val distinct: Boolean) : MutableLiveData<T>(value) {
    override fun setValue(value: T) {
        if (!distinct || value != super.getValue()) {
            super.setValue(value)
        }
    }

    override fun postValue(value: T) {
        ThreadUtils.runOnMainThread { setValue(value) }
    }
}
