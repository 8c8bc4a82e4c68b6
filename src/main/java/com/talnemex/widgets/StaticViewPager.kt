/*
 * A pager whose pages are its own child views from the layout, in child order. On attach it
 * installs an adapter that hands back those children and never removes them, with titles supplying
 * page titles by index.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

class StaticViewPager : ViewPagerTv6 {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var titles: List<String> = emptyList()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The limit is read on attach, so every child must already be added.
        offscreenPageLimit = childCount - 1
        adapter = TitlesAdapter()
    }

    private inner class TitlesAdapter : PagerAdapter() {
        override fun getCount(): Int = childCount
        /**
         * Positions beyond the titles list get a null title.
         */
        override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)

        override fun instantiateItem(container: ViewGroup, position: Int): Any = container.getChildAt(position)

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        /**
         * Left empty so pages stay in the container.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }

}
