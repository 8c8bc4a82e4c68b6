/*
 * Opens links and intents in the running app through Host and checks the activity and texts that
 * result. It also checks the route table by passing links to Deeplink.handleUri with a Router
 * proxy that records calls. Host's chained calls open, tap, wait and settle in order, so each
 * assertion reads the screen the steps before it left. The console test registers a probe command
 * in the shared ConsoleCommands instance and counts its runs, first from a link and then from the
 * dev menu. The shortcut test pins a shortcut through the player's options and starts the
 * shortcut's intent.
 */
package com.talnemex.deeplink

import android.content.Intent
import android.content.pm.ShortcutManager
import android.net.Uri
import android.widget.ListView
import app.navigation.PageRouter
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.tools.dev.menu.DevMenuActivity
import com.talnemex.smartphone.features.player.PlayerTutorialShown
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.smartphone.screens.main.MainScreenActivity
import com.talnemex.tools.dev.console.ConsoleCommands
import com.talnemex.tools.dev.console.rcu.Command
import com.talnemex.v3.navigation.Router
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/** Ways in from outside (custom scheme, web link, calendar reminder, home-screen shortcut, console command) and the route table. */
@RunWith(RobolectricTestRunner::class)
class DeeplinkJobsTest {
    @Test
    fun customSchemeLinksOpenContentAndPages() {
        // The chain waits for the movie's description before the activity class and the texts are
        // read.
        val host = Host().home().open("talnemextv://movies/m-1").waitUntil("A journey across a country.")
        assertEquals(host.screen(), MainScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("The Long Road", "A journey across a country.")))
        // until takes a check run on the Host, here that both page titles are shown, so the
        // assertion after it reads the loaded page.
        host.open("talnemextv://pages/pg-movies").until { texts().containsAll(listOf("Movies", "New movies")) }
        assertTrue(host.screen(), host.texts().containsAll(listOf("Movies", "New movies")))
    }

    /** The channels link opens the channels page; the main link, after a screen that cleared the task, the main page. */
    @Test
    fun channelsAndMainLinksOpenTheirPages() {
        val host = Host().home().open("talnemextv://onair").waitUntil("Kids Time")
        assertTrue(host.screen(), host.texts().containsAll(listOf("On air", "Channels", "Kids Time")))
        // The audio show link opens another screen first, then the main link; the main page's
        // texts are looked for after scrolling up.
        host.open("talnemextv://audio_shows/a-1").open("talnemextv://main").waitUntil("On air now", scrollUp = true)
        assertTrue(host.screen(), host.texts().containsAll(listOf("On air now", "New movies")))
    }

    /** The main link closes a player that is not minimized, so the drawer opens over the main page (and reaches Downloads). */
    @Test
    fun theMainLinkClosesTheOpenPlayer() {
        // Tapping the movie on home and waiting for Play leaves its player open before the main
        // link is opened.
        val host = Host().home().tap("The Long Road").waitUntil("Play")
        host.open("talnemextv://main").tap("Open menu").waitUntil("Downloads")
        assertTrue(host.screen(), host.find("Downloads") != null)
    }

    @Test
    fun webLinkOfTheSiteOpensLikeTheDeeplink() {
        // The from query on the web link does not change where it goes: it lands on the same About
        // activity as the custom-scheme about link.
        val host = Host().home().open("https://tv.example.com/about?from=mail")
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun calendarReminderOpensItsAppUri() {
        val host = Host().home()
        // The intent is started from the application rather than an activity, which is why it
        // needs FLAG_ACTIVITY_NEW_TASK; settle lets Host catch up before the activity is read.
        RuntimeEnvironment.getApplication().startActivity(
            Intent("android.provider.calendar.action.HANDLE_CUSTOM_EVENT")
                .setDataAndType(Uri.parse("content://com.android.calendar/events/1"), "vnd.android.cursor.item/event")
                .putExtra("customAppUri", "talnemextv://about").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        host.settle()
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
    }

    /** The player's "Add to home screen" pins a shortcut; opened while the main screen is up, it plays the channel. */
    @Test
    fun channelShortcutOpensAndPlaysTheChannel() {
        PlayerTutorialShown.value = true // a user who has seen the player's first-run tutorial
        val app = RuntimeEnvironment.getApplication()
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        val host = Host().home().tap("channel_name").waitFor(1500).tap("Options").tap("Add to home screen")
        // Polls up to 100 times, 100 ms apart, so it waits about ten seconds at most for the
        // shortcut manager to report a pinned shortcut.
        repeat(100) { if (shortcuts.pinnedShortcuts.isEmpty()) host.waitFor(100) }
        host.waitUntil("The Long Road", scrollUp = true).tap("The Long Road").waitFor(1500) // a movie's details, not playing
        // single() requires exactly one pinned shortcut; its intent is copied and started in a new
        // task.
        app.startActivity(Intent(shortcuts.pinnedShortcuts.single().intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        host.settle().waitUntil("01:00")
        assertTrue(host.screen(), host.texts().contains("01:00") && host.texts().any { it.startsWith("News around the clock.") })
        // Play no longer showing means the movie details opened before the shortcut are gone from
        // the screen.
        assertFalse(host.screen(), host.texts().contains("Play"))
    }

    @Test
    fun consoleCommandRunsFromTheLinkAndTheDevMenu() {
        val ran = ArrayList<String>()
        // The probe records its name and its arguments, trimmed, so a run with blank arguments
        // records just "probe".
        ConsoleCommands.getInstance().register("probe", object : Command {
            override fun run(args: String) { ran += "probe $args".trim() }
        })
        val host = Host().home().open("talnemextv://command/probe")
        // The link ran the command once, with blank or no arguments.
        assertEquals(listOf("probe"), ran)
        // The dev menu is opened through PageRouter directly rather than by a link; it lists
        // commands, vote among them.
        PageRouter.showPageInternal(AppConstants.DEV_MENU)
        host.settle()
        assertEquals(host.screen(), DevMenuActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("vote"))
        // The probe row's parent ListView is asked to click it at the row's own position, the same
        // path a tap on a list item takes.
        val item = host.find("probe")!!
        (item.parent as ListView).run { performItemClick(item, getPositionForView(item), 0) }
        // The click runs the probe a second time, so the record now holds two entries.
        assertEquals(listOf("probe", "probe"), ran)
    }

    /** Each route of the table calls the Router method it names, with the link's values. */
    @Test
    fun routeTable() {
        val calls = ArrayList<String>()
        // Every Router call is recorded as the method name followed by its first argument's
        // toString, and the proxy returns null for it.
        val router = Proxy.newProxyInstance(Router::class.java.classLoader, arrayOf(Router::class.java)) { _, m, args ->
            calls += (listOf(m.name) + (args?.take(1)?.map { it.toString() } ?: emptyList())).joinToString(" "); null
        } as Router
        // route clears the record before each link, so each assertion sees only that link's calls,
        // joined by commas if there are several.
        fun route(link: String): String {
            calls.clear()
            Deeplink.handleUri(Uri.parse(link), router)
            return calls.joinToString()
        }
        assertEquals("showResumeMain", route("talnemextv://"))
        assertEquals("showResumeMain", route("talnemextv://main"))
        assertEquals("showAbout", route("talnemextv://about"))
        assertEquals("showSubscriptions", route("talnemextv://products"))
        assertEquals("showProductDetailsInfo p-base", route("talnemextv://products/p-base"))
        assertEquals("showProductDetailsInfo p-sport", route("talnemextv://featured_products/p-sport"))
        assertEquals("showPromoCode WELCOME", route("talnemextv://promo?promo_code=WELCOME"))
        assertEquals("showSearch news", route("talnemextv://search?search=news"))
        // A page id routes the same with or without the pages segment.
        assertEquals("broadcastShowById pg-movies", route("talnemextv://pages/pg-movies"))
        assertEquals("broadcastShowById pg-movies", route("talnemextv://pg-movies"))
        // onair and channels both show the page with id tv.
        assertEquals("broadcastShowById tv", route("talnemextv://onair"))
        assertEquals("broadcastShowById tv", route("talnemextv://channels"))
        assertEquals("showContentDetails ContentIdentity(id=ch-1, type=CHANNEL)", route("talnemextv://channels/ch-1"))
        // The autoplay query turns a content link from showContentDetails into playItem; an
        // episode link plays even without it.
        assertEquals("playItem ContentIdentity(id=ch-1, type=CHANNEL)", route("talnemextv://channels/ch-1?autoplay=true"))
        assertEquals("showContentDetails ContentIdentity(id=m-1, type=MOVIE)", route("talnemextv://movies/m-1"))
        assertEquals("playItem ContentIdentity(id=m-1, type=MOVIE)", route("talnemextv://movies/m-1?autoplay=true"))
        assertEquals("playItem ContentIdentity(id=e-1, type=EPISODE)", route("talnemextv://episodes/e-1"))
        // For a series link only the first id after series is kept, s-1; the second segment is
        // dropped.
        assertEquals("showContentDetails ContentIdentity(id=s-1, type=SERIES)", route("talnemextv://series/s-1/s-1-2"))
        assertEquals("showContentDetails ContentIdentity(id=mt-1, type=MATCH)", route("talnemextv://matches/mt-1"))
        assertEquals("showContentDetails ContentIdentity(id=pe-1, type=EVENT)", route("talnemextv://program_events/pe-1"))
        assertEquals("showContentDetails ContentIdentity(id=a-1, type=AUDIOSHOW)", route("talnemextv://audio_shows/a-1"))
        assertEquals("showContentDetails ContentIdentity(id=n-1, type=NEWS)", route("talnemextv://news/n-1"))
        // A path the table does not know falls back to showResumeMain, the same as the empty and
        // main links.
        assertEquals("showResumeMain", route("talnemextv://no/such/link"))
    }
}
