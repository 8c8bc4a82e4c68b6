/*
 * Shows a PageItem.Navigation page laid out either with a tab layout or with chips. onCreate reads
 * the Type from the "type" argument and falls back to TABS. The Type then picks the layout,
 * decides whether the title comes from arguments, and is passed to NavigationPageView along with
 * the child fragment manager.
 */
package com.talnemex.v3.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.presenter.NavigationPagePresenter
import com.talnemex.v3.view.NavigationPageView

class NavigationPageFragment : PageItemFragment<NavigationPagePresenter, NavigationPageView>() {
    enum class Type {
        TABS,
        CHIPS
    }

    /**
     * Set in onCreate, so reading it earlier, for example through layoutId, throws as
     * uninitialized.
     */
    lateinit var type: Type

    override val layoutId: Int
        get() = when (type) {
            Type.TABS -> LayoutIds.fragment_navigation_page_tabs
            Type.CHIPS -> LayoutIds.fragment_navigation_page_chips
        }

    override fun readTitleFromArguments() {
        when (type) {
            Type.TABS -> super.readTitleFromArguments()
            else -> Unit
        }
    }

    override fun createMvpPresenter(): NavigationPagePresenter {
        return NavigationPagePresenter()
    }

    override fun createViewWithActivity(view: View, activity: FragmentActivity): NavigationPageView {
        // The safe cast lets layouts without a chips RecyclerView pass null, while the "item"
        // argument is required and throws if it is absent.
        return NavigationPageView(
            childFragmentManager,
            view.findViewById(ResourceIds.pager),
            view.findViewById(ResourceIds.tabLayout),
            view.findViewById<View>(ResourceIds.chips) as? RecyclerView,
            type,
            (arguments?.getSerializable("item") as? PageItem.Navigation)!!
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        type = arguments?.getSerializable("type") as? Type ?: Type.TABS
        super.onCreate(savedInstanceState)
    }
}
