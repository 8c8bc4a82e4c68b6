/*
 * Connects fragment callbacks to an MvpLifecycle, which owns presenter attachment. onCreateView
 * builds the view object and passes it on, hidden state and visibility hints become setHidden
 * calls, and onDestroyView clears the view. The presenter comes from createMvpPresenter on first
 * attach.
 */
package com.talnemex.mvp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.activity.InflaterLayoutProvider
import com.talnemex.mvp.activity.LayoutProvider

abstract class MvpFragmentBase<TPresenter : IMvpPresenter<*>, TView> : Fragment() {

    /**
     * Lazy, so the lifecycle observer is added to this fragment only when mvpLifecycle is first
     * read.
     */
    private val delegate by lazy {
        MvpLifecycle.withFragmentLifecycle<TPresenter, TView>(
            fragment = this,
            createPresenter = ::createMvpPresenter
        )
    }

    protected open val mvpLifecycle: MvpLifecycle<TPresenter, TView> get() = delegate

    private fun updateLifecycleState() {
        // A hidden fragment and a false visibility hint both count as hidden, and either one
        // detaches the presenter.
        mvpLifecycle.setHidden(isHidden || !userVisibleHint)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mvpLifecycle.clearView()
    }

    override fun onHiddenChanged(value: Boolean) {
        super.onHiddenChanged(value)
        updateLifecycleState()
    }

    override fun setUserVisibleHint(value: Boolean) {
        super.setUserVisibleHint(value)
        updateLifecycleState()
    }

    protected abstract fun createMvpPresenter(): TPresenter

    protected abstract fun createView(inflater: LayoutProvider, activity: FragmentActivity)  : TView

    protected open fun createViewBinding(inflater: LayoutInflater): InflaterLayoutProvider = InflaterLayoutProvider(inflater)

    val presenter: TPresenter?
        get() = mvpLifecycle.getPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an activity no view object is set, so the presenter never attaches.
        val activity = activity ?: return View(inflater.context)
        val provider = createViewBinding(inflater)
        mvpLifecycle.setView(createView(provider,activity))
        return provider.rootView
    }
}
