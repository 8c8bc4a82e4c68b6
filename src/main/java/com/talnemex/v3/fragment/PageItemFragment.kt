/*
 * Base for MVP pages that give their host activity a title, a toolbar and a force-toolbar flag
 * through ToolbarProvider. The title comes from the serialized "item" argument in onCreate, so a
 * subclass calling setTitle after super.onCreate replaces it. The toolbar is looked up once the
 * view exists. On every resume the page passes itself to a ContentActivity host through applyPage,
 * using the host stored in onActivityCreated. The root view's visibility follows the fragment's
 * hidden state.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.talnemex.activity.ContentActivity
import com.talnemex.fragment.ToolbarProvider
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.mvp.IMvpPresenter
import com.talnemex.mvp.MvpFragment
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.PageItem

abstract class PageItemFragment<TPresenter : IMvpPresenter<*>, TView> :
    MvpFragment<TPresenter, TView>(), ToolbarProvider {
    private var title: String? = null
    private var forceToolbar = false
    private var toolbar: Toolbar? = null
    private var hostActivity: ContentActivity? = null

    protected fun setForceToolbar(forceToolbar: Boolean) {
        this.forceToolbar = forceToolbar
    }

    protected fun setTitle(titleResource: Int) {
        setTitle(getString(titleResource))
    }

    protected open fun readTitleFromArguments() {
        // A missing argument, or one that isn't a PageItem, leaves the title null rather than
        // failing.
        title = (arguments?.getSerializable("item") as? PageItem)?.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readTitleFromArguments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar = view.findViewById(ResourceIds.toolbar)
        // Matches the hidden state at creation, since onHiddenChanged only reports later changes.
        this.view?.setVisible(!isHidden)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Stays null when the host isn't a ContentActivity, so applyPage in onResume is then
        // skipped.
        hostActivity = activity as? ContentActivity
    }

    override fun getToolbar() = toolbar

    override fun getTitle() = title

    override fun isForceToolbar() = forceToolbar

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        view?.setVisible(!hidden)
    }

    override fun isNavigationEnabled() = false

    override fun onResume() {
        super.onResume()
        hostActivity?.applyPage(this)
    }

    protected fun setTitle(title: String?) {
        this.title = title
    }
}
