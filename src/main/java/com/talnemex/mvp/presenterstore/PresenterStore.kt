/*
 * Caches presenters by key so they outlive the screen that created them. Each activity or fragment
 * gets one PresenterStore inside a PresenterStoreViewModel from its ViewModelProvider. Lookups
 * return the cached presenter or build and store a new one, and removal only drops references
 * without calling anything on the removed presenters.
 */
package com.talnemex.mvp.presenterstore

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import com.talnemex.mvp.IMvpPresenter

class PresenterStore {
    private val presenters = HashMap<Any, IMvpPresenter<*>>()

    /**
     * create runs only when the key is absent, so a second call with the same key returns the
     * first presenter.
     */
    fun <Presenter : IMvpPresenter<*>> getOrCreatePresenter(
            key: Any,
            create: () -> Presenter
    ): Presenter = (presenters[key] ?: create().also { presenters[key] = it }) as Presenter

    fun clear() {
        presenters.clear()
    }

    fun removePresenters(predicate: (Any) -> Boolean) {
        // Matching keys are collected into a list first, so the map is not modified while its key
        // set is being iterated.
        presenters.keys.filter(predicate).forEach {
            presenters.remove(it)
        }
    }

    companion object {
        private fun <Presenter : IMvpPresenter<*>> getPresenterFromStore(
                provider: ViewModelProvider,
                key: Any,
                create: () -> Presenter
        ): Presenter {
            return provider.get(PresenterStoreViewModel::class.java)
                    .presenterStore
                    .getOrCreatePresenter(key, create)

        }

        fun clearActivityPresenters(activity: FragmentActivity, filter: (Any) -> Boolean) {
            ViewModelProviders.of(activity)
                    .get(PresenterStoreViewModel::class.java)
                    .presenterStore
                    .removePresenters(filter)

        }

        /**
         * Fragment and activity ViewModelProviders are separate, so the same key gives a different
         * presenter in each.
         */
        fun <Presenter : IMvpPresenter<*>> getFragmentPresenter(
                fragment: Fragment,
                key: Any,
                createPresenter: () -> Presenter
        ): Presenter {
            return getPresenterFromStore(ViewModelProviders.of(fragment), key, createPresenter)
        }

        fun <Presenter : IMvpPresenter<*>> getActivityPresenter(
                activity: FragmentActivity,
                key: Any,
                createPresenter: () -> Presenter
        ): Presenter
                = getPresenterFromStore(ViewModelProviders.of(activity), key, createPresenter)

    }
}
