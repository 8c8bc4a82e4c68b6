/*
 * Keeps a PresenterStore inside a ViewModel and empties it in onCleared.
 */
package com.talnemex.mvp.presenterstore

import androidx.lifecycle.ViewModel

class PresenterStoreViewModel : ViewModel() {
    val presenterStore: PresenterStore = PresenterStore()

    override fun onCleared() {
        presenterStore.clear()
    }
}
