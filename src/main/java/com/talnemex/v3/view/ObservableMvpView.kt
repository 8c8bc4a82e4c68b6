/*
 * Base view that a data-binding layout can observe. Property-change callbacks are forwarded to an
 * internal BaseObservable. The loading flag is raised when the view becomes ready and lowered when
 * the presenter detaches. It also exposes the activity from the view context and string lookup
 * from resources.
 */
package com.talnemex.v3.view

import android.app.Activity
import androidx.annotation.StringRes
import androidx.databinding.BaseObservable
import androidx.databinding.Observable
import androidx.databinding.ObservableBoolean
import com.talnemex.mvp.MvpView

open class ObservableMvpView<TPresenter>(private val viewContext: ViewContext) : MvpView<TPresenter>(), Observable {
    val activity: Activity
        get() = viewContext.activity

    /**
     * Holds the registered data-binding callbacks for this view. The class already extends
     * MvpView, so it implements Observable by delegation instead of extending BaseObservable.
     */
    private val dataBindingRegistry = BaseObservable()
    val loading = ObservableBoolean()

    override fun onViewReady() {
        super.onViewReady()
        loading.set(true)
    }

    override fun onPresenterDetached() {
        super.onPresenterDetached()
        loading.set(false)
    }

    fun getString(@StringRes res: Int): String = resources.getString(res)

    override fun addOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        dataBindingRegistry.addOnPropertyChangedCallback(callback)
    }

    override fun removeOnPropertyChangedCallback(callback: Observable.OnPropertyChangedCallback) {
        dataBindingRegistry.removeOnPropertyChangedCallback(callback)
    }
}
