/*
 * Lets an MVP activity build its view through data binding. createView inflates the subclass
 * layout as the content view, gets the view object from createContentView, and sets it as the
 * layout's presenter variable before returning it.
 */
package com.talnemex.v3.activity

import android.app.Activity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.talnemex.mvp.MvpPresenter
import com.talnemex.utils.SmartphoneConstants
import com.talnemex.v3.view.ViewContext

abstract class BindingMvpActivity<TPresenter : MvpPresenter<TView>, TView : Any> : MvpActivity<TPresenter, TView>(), ViewContext {
    override fun createView(): TView {
        val binding = DataBindingUtil.setContentView<ViewDataBinding>(this, getLayoutId())
        // This activity is the ViewContext here, and it exposes itself through the activity
        // property below.
        val contentView = createContentView(this)
        binding.setVariable(SmartphoneConstants.presenter, contentView)
        return contentView
    }

    protected abstract fun getLayoutId(): Int

    /**
     * Creates a view that will be used for DataBinding.
     */
    protected abstract fun createContentView(viewContext: ViewContext): TView

    override val activity: Activity get() = this
}
