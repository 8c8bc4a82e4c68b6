/*
 * Fragment base for screens with a fixed layout resource: createView inflates layoutId through the
 * provider and hands the root view and the activity to the subclass factory.
 */
package com.talnemex.mvp

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talnemex.mvp.activity.LayoutProvider

abstract class MvpFragment<TPresenter : IMvpPresenter<*>, TView> : MvpFragmentBase<TPresenter, TView>() {

    protected abstract val layoutId: Int

    protected abstract fun createViewWithActivity(view: View, activity: FragmentActivity): TView

    final override fun createView(inflater: LayoutProvider, activity: FragmentActivity): TView {
        return createViewWithActivity(inflater.inflate(layoutId), activity)
    }
}
