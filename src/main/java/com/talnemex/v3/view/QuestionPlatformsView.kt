/*
 * Shows FAQ platforms as tabs over a pager. Each call builds a new pager adapter for the given
 * platforms and links the tab layout to it. The adapter creates a FAQ tab fragment per platform
 * from its id and uses the platform name as the tab title.
 */
package com.talnemex.v3.view

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talnemex.mvp.MvpView
import com.talnemex.v3.contract.FaqContract
import com.talnemex.v3.fragment.FaqTabFragment
import com.talnemex.v3.items.QuestionPlatform

class QuestionPlatformsView(
    private val activity: FragmentActivity,
    private val pager: ViewPager,
    private val tabLayout: TabLayout
) : MvpView<Any>(), FaqContract {

    override fun showPlatforms(platforms: List<QuestionPlatform>) {
        // Uses the activity's fragment manager, so the pages belong to the activity rather than to
        // a fragment.
        pager.adapter = PlatformsPagerAdapter(activity.supportFragmentManager, activity, platforms)
        // Must run after the adapter is set, because the tab layout takes its tabs and titles from
        // the pager's adapter.
        tabLayout.setupWithViewPager(pager)
    }

    class PlatformsPagerAdapter(
        fragmentManager: FragmentManager,
        private val context: Context,
        private val platforms: List<QuestionPlatform>
    ) : FragmentPagerAdapter(fragmentManager) {

        override fun getCount() = platforms.size

        override fun getPageTitle(position: Int) = platforms[position].name

        override fun getItem(position: Int) = FaqTabFragment.newInstance(platforms[position].id)
    }
}
