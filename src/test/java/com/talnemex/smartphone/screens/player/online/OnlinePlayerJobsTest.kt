package com.talnemex.smartphone.screens.player.online

import android.media.MediaFormat
import android.media.MediaPlayer
import android.provider.CalendarContract
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.mediarouter.media.MediaRouter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.android.gms.cast.MediaStatus
import com.talnemex.ad.AdWebPlayerHolder
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.api.ApiUser
import com.talnemex.difflist.ItemViewHolder
import com.talnemex.app.AppConstants
import com.talnemex.host.Host
import com.talnemex.libmediaplayercommon.base.player.utils.PlayerSettings
import com.talnemex.smartphone.screens.extravideo.ExtraVideoActivity
import com.talnemex.smartphone.screens.movieDetailsStub.MovieDetailsStubActivity
import com.talnemex.smartphone.R
import com.talnemex.utils.CastHelper
import com.talnemex.utils.DateFormatter
import com.talnemex.utils.MediaInfoFactory
import com.talnemex.v3.entities.PinCodeManager
import com.talnemex.v3.items.ContentType
import com.talnemex.v3.items.Day
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventItem
import com.talnemex.v3.items.VoteItem
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.shadows.ShadowToast
import java.util.Date

/** The online player with content details and the access rules it keeps, run from the main page. */
@RunWith(RobolectricTestRunner::class)
class OnlinePlayerJobsTest {
    /** The stand-in's streams play a minute long: a shown duration of 01:00 means the stream plays. */
    private fun Host.plays() = texts().contains("01:00")

    /** The token store outlives a test in this JVM, and the next test's app starts before a @Before would run. */
    @After
    fun signedOut() = AccessTokenStore.clearAccessToken()

    @Test
    fun channelFromMainPagePlaysWithItsDetails() {
        val host = Host().home().tap("channel_name").waitFor(3000)
        assertTrue(host.screen(), host.texts().any { it.startsWith("News around the clock.") })
        assertTrue(host.screen(), host.plays())
    }

    /** The programmes that the channel guide's list shows. */
    private fun Host.guideRows(): List<ProgramEventItem> = activity!!.findViewById<RecyclerView>(R.id.eventsList).let { list ->
        (0 until list.childCount).mapNotNull { (list.getChildViewHolder(list.getChildAt(it)) as? ItemViewHolder<*>)?.item as? ProgramEventItem }
    }

    /**
     * A channel's guide has its days from a week back to a week ahead and opens at the programme
     * on air; a tapped day shows its first programmes.
     */
    @Test
    fun aChannelsGuideOpensAtTheProgrammeOnAirAndADayTabShowsItsDay() {
        val host = Host().home().open("talnemextv://channels/ch-1").waitUntil("Today").settle()
        assertEquals(host.screen(), 15, host.activity!!.findViewById<TabLayout>(R.id.tabsDays).tabCount)
        assertTrue(host.screen(), "Today" in host.texts())
        assertEquals(host.screen(), EventType.CURRENT, host.guideRows().first().type)
        val day = Day.forDate(Date()).plusDays(-5)
        host.tap(DateFormatter.formatDayMonthWeekDay(day.middleOfTheDay))
        // the day's first programme, after the separator that ends the day before
        val start = host.guideRows().first().startAt
        assertTrue("$start", start >= day.startAt && start < day.endAt)
        val list = host.activity!!.findViewById<RecyclerView>(R.id.eventsList)
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        assertTrue(list.adapter!!.run { getItemViewType(first - 1) != getItemViewType(first) })
    }

    @Test
    fun freeMovieShowsDetailsAndPlaysOnPlay() {
        val host = Host().home().tap("The Long Road").waitFor(1500)
        assertTrue(host.screen(), host.texts().contains("Directors: Paul Stone"))
        assertFalse(host.screen(), host.plays())
        host.tap("Play").waitFor(2500)
        assertTrue(host.screen(), host.plays())
    }

    @Test
    fun paidMovieOffersAccessInsteadOfTheStream() {
        val host = Host().home().tap("Premiere").waitFor(2000)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Subscribe to watch this content", "Sign in", "£3.99")))
        assertFalse(host.screen(), host.texts().contains("Play") || host.plays())
    }

    /**
     * The movie played goes to the Cast device chosen in the player's cast item, from where it is; the player's
     * pause and play reach it (clicked whether playback has hidden the controls or not), and stopping the cast
     * (the route dialog's "Stop casting") ends the session.
     */
    @Test
    fun aMovieIsCastToTheTvAndComesBackWhenCastingStops() {
        val host = Host().home().tap("The Long Road").waitFor(1500).tap("Play").waitFor(2500)
        host.tap("Cast. Disconnected").waitUntil("Living room TV").tap("Living room TV").waitUntil("chromecastIcon")
        val sessions = CastHelper.getCastContext()!!.sessionManager
        val tv = sessions.currentCastSession!!.remoteMediaClient!!
        host.until { tv.mediaInfo != null }
        assertEquals("m-1", MediaInfoFactory.getContentId(tv.mediaInfo))
        assertTrue(tv.mediaInfo!!.contentId, tv.mediaInfo!!.contentId.contains("/media/"))
        assertTrue(tv.approximateStreamPosition.toString(), tv.approximateStreamPosition >= 1000)
        val playPause = host.activity!!.findViewById<View>(R.id.playPauseStop)
        playPause.performClick().also { host.settle() }
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, tv.playerState)
        playPause.performClick().also { host.settle() }
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, tv.playerState)
        MediaRouter.getInstance(RuntimeEnvironment.getApplication()).unselect(MediaRouter.UNSELECT_REASON_STOPPED)
        host.waitFor(1500)
        assertEquals(null, sessions.currentCastSession)
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, tv.playerState)
        assertTrue(host.activity!!.findViewById<View>(R.id.chromecastIcon).visibility != View.VISIBLE)
    }

    @Test
    fun sleepTimerIsSetAndCanceledFromTheOptions() {
        val host = Host().home().tap("The Long Road").waitFor(1500).tap("Play").waitFor(2500)
        host.tap("Options").tap("Sleep timer").tap("10 minutes")
        assertEquals("Sleep timer set 10 minutes", ShadowToast.getTextOfLatestToast())
        host.tap("Options").tap("Sleep timer").tap("Disable")
        assertEquals("Sleep timer canceled", ShadowToast.getTextOfLatestToast())
    }

    /** A match highlight from the main page and a movie's trailer play in the extra video screen. */
    @Test
    fun highlightAndTrailerPlay() {
        val host = Host().home().tap("Harbour FC - Hill United: goals").waitUntil("01:00")
        assertTrue(host.screen(), host.activity is ExtraVideoActivity && host.plays())
        host.back().tap("The Long Road").waitUntil("trailer_name").tap("trailer_name").waitUntil("01:00")
        assertTrue(host.screen(), host.activity is ExtraVideoActivity && host.plays())
    }

    /** A signed-in user's like and favourite from the movie details reach the stand-in; the favourite shows. */
    @Test
    fun likeAndFavouriteAMovie() {
        val host = Host().home().signIn()
        host.tap("The Long Road").waitUntil("voteUp").tap("voteUp")
        host.tap("addBookmarkButton").waitUntil("removeBookmarkButton")
        assertTrue(host.screen(), host.find("removeBookmarkButton") != null)
        assertEquals(VoteItem.UP, VoteItem.fromDto(Api().getVote("movies", "m-1").toBlocking().value()))
        assertTrue(ApiUser().getFavoriteIds(ContentType.MOVIES).toBlocking().value().contains("m-1"))
    }

    /** A movie of a product's description opens its details stub, whose favourite button keeps the user's choice. */
    @Test
    fun productMovieOpensTheDetailsStub() {
        val host = Host().home().signIn()
        host.open("talnemextv://products/p-base").waitUntil("Read more").tap("Read more").waitUntil("Movies")
        host.activity!!.findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(2)
        host.waitUntil("Deep Blue").tap("Deep Blue").waitUntil("Life in the ocean.")
        assertTrue(host.screen(), host.activity is MovieDetailsStubActivity)
        host.tap("addBookmarkButton").waitUntil("removeBookmarkButton")
        assertTrue(host.screen(), host.find("removeBookmarkButton") != null)
        assertTrue(ApiUser().getFavoriteIds(ContentType.MOVIES).toBlocking().value().contains("m-3"))
    }

    /** A stream with a video, two audio languages and subtitles offers each in its own option sheet. */
    @Test
    @Config(shadows = [TracksMediaPlayer::class])
    fun optionSheetsOfferTheStreamsTracks() {
        val host = Host().home().tap("The Long Road").waitUntil("Play").tap("Play").waitUntil("01:00")
        host.tap("Options").tap("Quality").waitUntil("Auto")
        assertTrue(host.screen(), host.find("Auto") != null)
        host.tap("Options").tap("Subtitles").waitUntil("English")
        assertTrue(host.screen(), host.find("English") != null)
        host.tap("Options").tap("Language").tap("French")
        assertEquals("fr", PlayerSettings.defaultAudioLanguage())
    }

    /** A user with a security PIN (the stand-in's pin@example.com, PIN 1234) types it before the offer opens. */
    @Test
    fun subscribeOfferAsksThePinFirst() {
        val host = Host().home().signIn("pin@example.com")
        host.tap("Premiere").waitFor(2000).tap("Subscribe").waitFor(1000)
        assertTrue(host.screen(), host.find("digit2") != null)
        val offer = host.activity
        listOf("digit2", "digit3", "digit4", "digit5").forEach { host.tap(it) }
        host.waitFor(1500)
        assertTrue(host.screen(), host.find("digit2") == null && host.activity !== offer)
    }

    /** The content plays: its controls show the stream's duration, or the tutorial that the player shows once it plays. */
    private fun Host.playing() = plays() || find("tutorial_button_go") != null

    private fun Host.waitUntilPlaying() = apply {
        val end = System.currentTimeMillis() + 20_000
        while (!playing() && System.currentTimeMillis() < end) waitFor(100)
    }

    /**
     * The stand-in's Kids Time carries a pre-roll: the web ad player holds the channel back until its page
     * (run here through its JS interface, as the host runs no script) reports the end. A subscriber to a product
     * with the disable-ads add-on (the stand-in's demo user has Basic) gets the channel with no ad.
     */
    @Test
    fun preRollAdHoldsTheChannelBackUnlessTheUserHasTheAddOn() {
        val host = Host().home().open("talnemextv://channels/ch-4").waitUntil("ad_player_loading").waitFor(1000)
        assertFalse(host.screen(), host.playing())
        val webView = host.activity!!.findViewById<WebView>(R.id.adWebView)
        val page = shadowOf(webView).getJavascriptInterface("adHost") as AdWebPlayerHolder.JsInterface
        assertTrue(page.getParams()!!.contains("ads/vast.xml"))
        page.postEvent("adFinished", null)
        assertTrue(host.screen(), host.waitUntilPlaying().playing() && !webView.isShown)
        host.signIn().open("talnemextv://channels/ch-1").waitUntilPlaying().open("talnemextv://channels/ch-4")
        assertTrue(host.screen(), host.waitUntilPlaying().playing())
    }

    /** The reminder of a future match goes into the system calendar, with the app's link to its channel. */
    @Test
    fun aFutureMatchReminderGoesIntoTheCalendar() {
        val host = Host().home().open("talnemextv://matches/mt-4").waitFor(2000)
        val details = host.activity!!.findViewById<View>(R.id.playerDetailsContainer)
        details.findViewById<View>(R.id.event_type_icon).performClick()
        host.waitFor(2000)
        val events = RuntimeEnvironment.getApplication().contentResolver
            .query(CalendarContract.Events.CONTENT_URI, null, null, null, null)!!
        assertTrue(events.moveToFirst())
        val link = events.getString(events.getColumnIndexOrThrow(CalendarContract.Events.DESCRIPTION))
        assertTrue(link, link.contains("/channels/ch-3"))
        // the icon now shows the reminder as set: a second tap removes it
        details.findViewById<View>(R.id.event_type_icon).performClick()
        host.waitFor(2000)
        assertEquals(0, RuntimeEnvironment.getApplication().contentResolver
            .query(CalendarContract.Events.CONTENT_URI, null, null, null, null)!!.count)
    }

    /** A programme on air from the main page plays its channel. */
    @Test
    fun programmeOnAirPlays() {
        val host = Host().home().tap("event_list_item_text_view_channel").waitUntil("Play").tap("Play")
        assertTrue(host.screen(), host.waitUntilPlaying().playing())
    }

    /** A movie's related content holds the movies of its genres. */
    @Test
    fun movieHasRelatedContentOfItsGenres() {
        val host = Host().home().tap("The Long Road").waitUntil("Play").tap("Play").waitUntil("01:00").waitFor(1500)
        assertTrue(host.activity!!.findViewById<RecyclerView>(R.id.relatedList).adapter!!.itemCount > 0)
    }

    /** Adult content asks the age first; "yes" lets it play. */
    @Test
    fun adultMovieAsksTheAgeBeforePlay() {
        val host = Host().home().signIn().open("talnemextv://movies/m-4").waitUntil("Yes").tap("Yes").waitUntil("Play")
        assertTrue(host.screen(), host.tap("Play").waitUntilPlaying().playing())
    }

    /** Types [digits] on the PIN keypad, whose key digitN types N-1 (digit1 types 0). */
    private fun Host.pin(digits: String) = apply { digits.forEach { tap("digit${it - '0' + 1}") } }.waitFor(1500)

    /** With the child lock on, adult content (Night Shift, in pin@'s Basic) plays only after the PIN; a wrong one is refused. */
    @Test
    fun adultMovieAsksThePinBeforePlay() {
        val host = Host().home().signIn("pin@example.com")
        PinCodeManager.resetPinVerification()
        RouterImpl(host.activity as FragmentActivity).openRoute(AppConstants.SECURITY)
        host.settle().waitUntil("childLockSwitch").tap("childLockSwitch").pin("1234")
        PinCodeManager.resetPinVerification() // the check made to turn the lock on is older than its time window
        host.open("talnemextv://movies/m-4").waitUntil("Yes").tap("Yes").waitUntil("Play").tap("Play").pin("9999")
        assertTrue(host.screen(), host.texts().contains("Wrong PIN") && !host.playing())
        assertTrue(host.screen(), host.pin("1234").waitUntilPlaying().playing())
    }
}

/** The device's player reports a video track, audio in English and French, and English subtitles. */
@Implements(MediaPlayer::class)
class TracksMediaPlayer : ShadowMediaPlayer() {
    private fun track(type: Int, format: MediaFormat) = ReflectionHelpers.callConstructor(MediaPlayer.TrackInfo::class.java,
        ClassParameter.from(Int::class.javaPrimitiveType, type), ClassParameter.from(MediaFormat::class.java, format))

    private fun audio(language: String) = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply { setString(MediaFormat.KEY_LANGUAGE, language) }

    @Implementation
    fun getTrackInfo(): Array<MediaPlayer.TrackInfo> = arrayOf(
        track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, MediaFormat.createVideoFormat("video/avc", 1280, 720)),
        track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, audio("en")),
        track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, audio("fr")),
        track(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, MediaFormat.createSubtitleFormat("text/vtt", "en"))
    )
}
