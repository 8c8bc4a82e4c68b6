/*
 * Runs the main screen under Robolectric through Host, which taps by visible text or view name and
 * waits for the UI. Pages are reached through the drawer, or by key through PageRouter. Each test
 * names the page by the simple class name of the fragment in contentContainer. The TV guide tests
 * compare the shown events with events fetched straight from the API the app is set to. The radio
 * test reads play state from the HUD's media session.
 */
package com.talnemex.smartphone.screens.main

import android.os.SystemClock
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.format.DateFormat
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import app.navigation.PageRouter
import app.settings.SettingsHolder
import com.google.gson.JsonParser
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.libhud.HudManager
import com.talnemex.smartphone.R
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.utils.Log
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.net.URL
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

/** The main screen's jobs: drawer, API pages, channels, TV guide, radio. */
@RunWith(RobolectricTestRunner::class)
class MainScreenJobsTest {
    /**
     * Routes straight to a page by its key. The assert fails if PageRouter refuses the key, and
     * the extra second lets the page load its data.
     */
    private fun Host.show(key: String): Host {
        assertTrue(PageRouter.showPageInternal(key, activity!!))
        return settle().waitFor(1000)
    }

    /**
     * Null when no fragment is in contentContainer, which makes the class-name asserts fail with
     * the screen dump as the message.
     */
    private fun Host.page() = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.contentContainer)

    @Test
    fun drawerListsTheApiPagesAndTheFixedItemsAndOpensThem() {
        // Scrolling up first keeps the on-air section among the shown texts.
        val host = Host().home().waitUntil("On air now", scrollUp = true)
        // the main page's on-air cards carry no button that nothing binds
        assertFalse(host.screen(), host.texts().contains("More"))
        host.tap("Open menu")
        // The drawer mixes the API's pages with items fixed in the app, and all seven must show.
        assertTrue(host.screen(), host.texts().containsAll(listOf("Home", "Menu", "Downloads", "Setup", "FAQ", "Feedback", "About")))
        // the app's log lines name their caller
        Log.logMessage("drawer shown")
        // The last log line with this message must have a tag that starts with this test class's
        // name, so Log tags each line with its caller's class.
        assertTrue(ShadowLog.getLogs().last { it.msg.startsWith("drawer shown") }.tag.startsWith(MainScreenJobsTest::class.java.name))

        host.tap("About")
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun navigationPageShowsItsSubpagesAndACollectionPageItsItems() {
        val host = Host().home().tap("Open menu").tap("Menu").waitFor(2000)
        // The first tab of the navigation page holds a single collection, so its channels show
        // beside the tabs.
        assertEquals(host.screen(), "NavigationPageFragment", host.page()?.javaClass?.simpleName)
        // the tabs, and the first one (a single-collection page) with its filter chip and the collection's channels
        assertTrue(host.screen(), host.texts().containsAll(listOf("TV", "Movies", "Series", "With catchup", "News 24")))
    }

    @Test
    fun channelsPageListsTheChannelsWithWhatIsOnNow() {
        val host = Host().home().show(AppConstants.TV)
        assertEquals(host.screen(), "ChannelsPageFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("On air", "Channels", "News 24", "Cinema One", "Sport Arena", "Kids Time")))
        // the first page, under "On air", shows what is on now
        assertNotNull(host.screen(), host.activity!!.findViewById<ViewGroup>(R.id.pager).getChildAt(0).findViewById<View>(R.id.event_name))
    }

    @Test
    fun drawerOpensTheMovieAndSeriesCatalogues() {
        val host = Host().home().tap("Open menu").tap("Movie catalogue").waitFor(1000)
        assertEquals(host.screen(), "MoviesListFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("The Long Road", "Laugh Again")))
        host.tap("Open menu").tap("Series catalogue").waitFor(1000)
        assertEquals(host.screen(), "SeriesFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Harbour Town", "Office Days")))
    }

    @Test
    fun drawerOpensTheFeaturedProducts() {
        val host = Host().home().tap("Open menu").tap("Featured products").waitFor(1000)
        assertEquals(host.screen(), "FeaturedProductsPageFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Basic", "Sport")))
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
    fun aChannelFilterNarrowsTheGrid() {
        val host = Host().home().show(AppConstants.TV)
        // Filter > Genres in the toolbar's menu, then News and OK in its dialog
        val menu = shadowOf(host.activity!!).optionsMenu
        // The options menu is read from the shadowed activity. The Filter item must have a
        // submenu, or the !! fails.
        val filter = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Filter" }.subMenu!!
        // Performing the Genres item by its id opens its dialog, just as a tap would.
        filter.performIdentifierAction((0 until filter.size()).map { filter.getItem(it) }.first { it.title == "Genres" }.itemId, 0)
        // Waits until Kids Time leaves the grid, the sign that the News filter has been applied.
        host.settle().tap("News").tap("OK").until { !texts().contains("Kids Time") }
        assertTrue(host.screen(), host.texts().containsAll(listOf("Genres", "News", "News 24")))
        // Only the news channel stays, and the channels of other genres are gone.
        assertFalse(host.screen(), host.texts().any { it in listOf("Cinema One", "Sport Arena", "Kids Time") })
    }

    /** Each shown guide event: its title and time range. */
    private fun Host.events() = texts().zipWithNext().filter { it.second.matches(Regex("\\d+:\\d\\d [AP]M - .*")) }.map { "${it.first} ${it.second}" }

    /** The stand-in's events of the four channels on these days (as "title start - end"). */
    private fun epg(days: List<LocalDate>, host: Host): Set<String> {
        // Times use the activity's own time format, so they read as the guide shows them, e.g.
        // 9:00 AM.
        val time = DateFormat.getTimeFormat(host.activity)
        fun at(iso: String) = time.format(Date.from(Instant.parse(iso)))
        return days.flatMap { day ->
            (1..4).flatMap { ch ->
                val json = URL(SettingsHolder.apiUrl().value + "v2/epg/program_events.json?channel_id=ch-$ch&pivot_date=$day").readText()
                // Each event in data becomes "name start - end", the same shape that Host.events()
                // builds from a title and the time range after it.
                JsonParser.parseString(json).asJsonObject["data"].asJsonArray.map { it.asJsonObject }
                    .map { "${it["name"].asString} ${at(it["start_at"].asString)} - ${at(it["end_at"].asString)}" }
            }
        }.toSet()
    }

    @Test
    fun tvGuideShowsTheEventsOfTheDayChosenOnTheTimeline() {
        // Days are counted in UTC, and the expected days are built from this date.
        val today = LocalDate.now(ZoneOffset.UTC)
        // Four events, one per channel, show that the guide has loaded before the drag.
        val host = Host().home().show(AppConstants.EPG).until { events().size == 4 }
        val before = host.events()
        // The user drags the day timeline two days on (one day is as wide as the code takes it).
        val timeline = host.activity!!.findViewById<View>(R.id.timeline_scroll_view)
        // The test takes a day's width on the timeline as the sum of its top and bottom padding,
        // in pixels.
        val day = timeline.resources.run { getDimensionPixelSize(R.dimen.timelineTopPadding) + getDimensionPixelSize(R.dimen.timelineBottomPadding) }
        // One down time is shared by every event of the gesture.
        val t = SystemClock.uptimeMillis()
        // The finger goes down at x 350, moves 20 px to 330, then moves two day widths further
        // left. With a day of 100 px it lifts at x 130, and the test expects later days.
        listOf(MotionEvent.ACTION_DOWN to 350f, MotionEvent.ACTION_MOVE to 330f, MotionEvent.ACTION_MOVE to 330f - 2 * day, MotionEvent.ACTION_UP to 330f - 2 * day)
            .forEach { (action, x) -> timeline.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, x, 20f, 0)) }
        // Days one to three after today all count, so the check does not hinge on exactly where
        // the drag lands.
        val epg = epg((1L..3L).map { today.plusDays(it) }, host)
        // Waits until four events show and all of them belong to those days.
        val after = host.until { events().size == 4 && epg.containsAll(events()) }.events()
        // The events shown after the drag must differ from those shown before it.
        assertNotEquals(host.screen(), before, after)
        assertTrue(host.screen() + epg, epg.containsAll(after))
    }

    /** The drawer pushes the shown player aside as it slides open, and leaves it aside once open. */
    @Test
    fun theOpenDrawerKeepsTheShownPlayerAside() {
        val host = Host().home().tap("The Long Road").waitUntil("Play")
        // The drawer is opened in code rather than by a swipe, and settle lets the slide finish.
        host.activity!!.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
        host.settle()
        // A positive translationX means the player is shifted to the right.
        assertTrue(host.screen(), host.activity!!.findViewById<View>(R.id.onlinePlayerScreen).translationX > 0f)
    }

    @Test
    fun radioPageListsTheStationsAndATapPlaysOneInThePlayer() {
        val host = Host().home().show(AppConstants.RADIO)
        assertEquals(host.screen(), "RadioStationsFragment", host.page()?.javaClass?.simpleName)
        assertTrue(host.screen(), host.texts().containsAll(listOf("City FM", "Classic Wave", "Talk Radio")))
        // The radio page has no on-air section.
        assertFalse(host.screen(), host.texts().contains("On air now"))

        // the audio player's bar shows the station
        host.tap("City FM").until { texts().count { it == "City FM" } > 1 }
        // This bar title, beside the station's row in the list, is why City FM shows twice.
        assertEquals(host.screen(), "City FM", host.activity!!.findViewById<TextView>(R.id.titleText).text.toString())

        // The bar's play/pause pauses the station's session and plays it again
        val controller = MediaControllerCompat(host.activity!!, HudManager.getSessionToken()!!)
        // Tapping the station started its session playing.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState?.state)
        host.tap("playPauseButton").waitFor(1000)
        // Each tap on the bar's button flips the session between paused and playing.
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.playbackState?.state)
        host.tap("playPauseButton").waitFor(1000)
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.playbackState?.state)
    }
}
