package com.talnemex.smartphone.screens.main

import androidx.fragment.app.FragmentActivity
import app.navigation.PageRouter
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The main screen's jobs: drawer (J14), API pages (J13), channels (J15), TV guide (J16), radio (J17). */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    private fun Host.show(key: String): Host {
        assertTrue(PageRouter.showPageInternal(key, activity!!))
        return settle().waitFor(1000)
    }

    private fun Host.page() = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.contentContainer)

    @Test
    fun drawerListsTheApiPagesAndTheFixedItemsAndOpensThem() {
        val host = Host().home().tap("Open menu")
        assertTrue(host.screen(), host.texts().containsAll(listOf("Home", "Menu", "Downloads", "Setup", "FAQ", "Feedback", "About")))

        host.tap("About")
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun navigationPageShowsItsSubpagesAndACollectionPageItsItems() {
        val host = Host().home().tap("Open menu").tap("Menu").waitFor(2000)
        assertEquals(host.screen(), "NavigationPageFragment", host.page()?.javaClass?.simpleName)
        // the tabs, and the first one (a single-collection page) with its filter chip and the collection's channels
        assertTrue(host.screen(), host.texts().containsAll(listOf("TV", "Movies", "Series", "With catchup", "News 24")))
    }

    @Test
    fun channelsPageListsTheChannelsWithWhatIsOnNow() {
        val host = Host().home().show(AppConstants.TV)
        assertEquals(host.screen(), "ChannelsPageFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("On air", "Channels", "News 24", "Cinema One", "Sport Arena", "Kids Time")))
    }

    @Test
    fun tvGuideShowsTheDaysAndTheEventsOfToday() {
        val host = Host().home().show(AppConstants.EPG).waitFor(1500)
        assertEquals(host.screen(), "TvGuideFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().contains("Now"))
        // the events on air now, each with its time range
        assertTrue(host.screen(), host.texts().any { Regex("\\d+:\\d\\d [AP]M - \\d+:\\d\\d [AP]M").matches(it) })
    }

    @Test
    fun radioPageListsTheStations() {
        val host = Host().home().show(AppConstants.RADIO)
        assertEquals(host.screen(), "RadioStationsFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("City FM", "Classic Wave", "Talk Radio")))
        assertFalse(host.screen(), host.texts().contains("On air now"))
    }
}
