/*
 * Base for page fragments that report a title and toolbar through ToolbarProvider and register
 * with a hosting ContentActivity. The title comes from the serialized PageItem under the "item"
 * argument in onCreate. The toolbar is looked up once the view exists. The activity reference is
 * captured in onActivityCreated so that each onResume can hand this fragment to applyPage. The
 * root view's visibility follows the fragment's hidden state, both when the view is created and on
 * later show/hide changes.
 */
package com.talnemex.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModel
import com.talnemex.activity.ContentActivity
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvvm.view.BaseViewModelFragment
import com.talnemex.smartphone.R
import com.talnemex.v3.items.PageItem

abstract class BasePageFragment<T : ViewDataBinding, V : ViewModel>(
    private val layoutId: Int,
    private val dataClass: Class<V>
) : BaseViewModelFragment<T, V>(layoutId, dataClass), ToolbarProvider {

    override val isFullscreen: Boolean = false
    override fun getTitle() = _title

    private var _title: String? = null
    /**
     * Null when the host activity is not a ContentActivity; onResume then reports nothing.
     */
    private var activityCallback: ContentActivity? = null
    private var toolbarInternal: Toolbar? = null
    override fun getToolbar() = toolbarInternal

    override fun onHiddenChanged(invisible: Boolean) {
        super.onHiddenChanged(invisible)
        // The view is null before onViewCreated; onViewCreated applies the hidden state itself for
        // that case.
        view?.let {
            it.setVisible(!invisible)
        }
    }

    override fun onResume() {
        super.onResume()
        activityCallback?.applyPage(this)
    }

    protected fun setTitle(title: String?) {
        this._title = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadPageItemTitle()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        activityCallback = activity as? ContentActivity
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Null if the inflated layout has no view with the id appToolbar.
        toolbarInternal = view.findViewById(R.id.appToolbar)
        // keep the view hidden while the fragment itself is hidden
        this.view?.setVisible(!isHidden)
    }

    protected open fun loadPageItemTitle() {
        // A missing argument, or one of another type, leaves the title null; subclasses can
        // override this or call setTitle later.
        val item = arguments?.getSerializable("item") as? PageItem
        _title = item?.name
    }
}
