/*
 * Robolectric tests of settings and the screens around them: the settings list and language
 * picker, the developer menu command, clearing search history, the overlay permission behind
 * background playing, finding the remote after sign-in, the vote offer and its answers, liking a
 * movie, the about and FAQ pages, and the feedback page. Each test opens a page from the home
 * screen, drives it through the Host helper and passes host.screen() as the assertion message.
 */
package com.talnemex.activity

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.talnemex.app.AppConstants
import com.talnemex.features.auth.AuthManager
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.host.Host
import com.talnemex.v3.entities.MoviesVotesManager
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.smartphone.ResourceIds
import com.talnemex.smartphone.screens.about.AboutScreenActivity
import com.talnemex.tools.dev.menu.DevMenuActivity
import com.talnemex.v3.activity.AnswerActivity
import com.talnemex.v3.navigation.RouterImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import com.norvolin.tv.vote.PlayerWatchInfo
import com.norvolin.tv.vote.VoteIntResources
import com.norvolin.tv.vote.VoteManager
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

/** Settings, feedback, about and FAQ. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * Collects this view, when it is of the given type, and then every matching descendant in
     * depth-first order; first() on the result is thus the topmost match.
     */
    private fun <T : View> View.all(type: Class<T>): List<T> = listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all(type) } else emptyList()

    /**
     * Opens the page through the router of the current activity, which must be a FragmentActivity,
     * and lets the screen settle before returning.
     */
    private fun Host.page(key: String): Host {
        RouterImpl(activity as FragmentActivity).openRoute(key)
        return settle()
    }

    @Test
    fun settingsListTheirItems() {
        val host = Host().home().page(AppConstants.SETUP)
        assertEquals(host.screen(), SettingsActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Select language", "Clear search history", "Background playing")))
        host.tap("Select language")
        // Choosing the language lists English, the Persian name and a confirm button.
        assertTrue(host.screen(), host.texts().containsAll(listOf("English", "فارسی", "Choose")))
    }

    @Test
    fun theDevmenuCommandOffersTheDeveloperMenuListingTheCommands() {
        val host = Host().home().open("talnemextv://command/devmenu").tap("Open menu").tap("Developer menu")
        assertEquals(host.screen(), DevMenuActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("vote", "devmenu")))
    }

    /**
     * Only types the query into the first text field of the search view, without submitting it; a
     * caller submits with an editor action.
     */
    private fun Host.search(query: String): Host {
        tap("SEARCH_MENU_ITEM")
        activity!!.findViewById<View>(ResourceIds.searchView).all(EditText::class.java).first().setText(query)
        return this
    }

    @Test
    fun settingsClearTheHistoryAskForTheOverlayAndFindTheRemote() {
        val host = Host().home().search("Night")
        // Submitting the search stores Night in the history; typing Ni afterwards must list it
        // among the suggestions.
        host.activity!!.findViewById<View>(ResourceIds.searchView).all(EditText::class.java).first().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.settle().back().search("Ni").waitUntil("Night Shift")
        assertTrue(host.screen(), host.texts().contains("Night"))
        // After the history is cleared, the same partial query must no longer list Night.
        host.back().page(AppConstants.SETUP).tap("Clear search history").tap("Clear").back().search("Ni").waitUntil("Night Shift")
        assertFalse(host.screen(), host.texts().contains("Night"))

        host.back().page(AppConstants.SETUP).tap("Background playing")
        // Without the overlay permission, the tap leaves the app for the system overlay settings
        // and the preference stays off.
        assertTrue(host.screen(), host.screen().contains("outside the app: " + Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
        assertFalse(PrefsStorage.getBoolean("background_playing", false))
        ShadowSettings.setCanDrawOverlays(true)
        host.tap("Background playing")
        assertTrue(PrefsStorage.getBoolean("background_playing", false))
        // Before sign-in there is no Find my remote entry.
        assertFalse(host.screen(), host.texts().contains("Find my remote"))

        AuthManager.signInByPassword("demo@example.com", "demo1234").subscribe({}, {})
        // After sign-in the entry appears; once Find is confirmed, no Cancel is left on the
        // screen.
        host.back().settle().page(AppConstants.SETUP).waitUntil("Find my remote").tap("Find my remote").tap("Find")
        assertFalse(host.screen(), host.texts().contains("Cancel"))
    }

    /** Launches, and long enough watches on a counted player type, as many as the app's thresholds ask. */
    private fun reachTheVoteThreshold(launches: Int, watches: Int) {
        val res = RuntimeEnvironment.getApplication().resources
        repeat(launches) { VoteManager.getInstance().onAppLaunched() }
        repeat(watches) {
            VoteManager.getInstance().onWatchComplete(PlayerWatchInfo().apply {
                // Each watch lasts exactly the configured number of seconds needed to count, the
                // smallest that qualifies.
                setWatchSeconds(res.getInteger(VoteIntResources.watchSecondsToCountId).toLong())
                setPlayerType(2)
                setStoppedByUser(true)
                setStableWifiConnectionUsed(true)
            })
        }
    }

    @Test
    fun voteOfferYesGoesToTheStoreNoToFeedback() {
        val host = Host().home()
        val res = RuntimeEnvironment.getApplication().resources
        // All launches but one watch fewer than required, so no offer may appear yet.
        reachTheVoteThreshold(res.getInteger(VoteIntResources.requiredLaunchCountId), res.getInteger(VoteIntResources.requiredWatchCountId) - 1)
        assertFalse(host.scrollUp().screen(), host.texts().contains("Enjoying the app?"))
        // The single missing watch completes the count, so the offer appears after settling.
        reachTheVoteThreshold(0, 1)
        host.settle().scrollUp().tap("Rate the app").tap("Rate")
        // Agreeing to rate leaves the app for the store page; afterwards the offer must be gone.
        assertTrue(host.screen(), host.screen().contains("outside the app: android.intent.action.VIEW market://details?id="))
        assertFalse(host.scrollUp().screen(), host.texts().contains("Do you like the app?"))

        // The console command starts the counting over with no thresholds; the next watch offers the vote again.
        host.search("#vote")
        // Submitting the command as a search runs it before the search screen is left.
        host.activity!!.findViewById<View>(ResourceIds.searchView).all(EditText::class.java).first().onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.back()
        reachTheVoteThreshold(0, 1)
        host.settle().scrollUp().tap("No, thanks").tap("Send")
        assertEquals(host.screen(), FeedbackActivity::class.java, host.activity?.javaClass)
    }

    @Test
    fun likeAMovieAndTakeItBackSignedOutAsksForSignIn() {
        AuthManager.signInByPassword("demo@example.com", "demo1234").subscribe({}, {})
        val host = Host().home().tap("The Long Road").waitUntil("voteUp")
        // Reads the movie's like count straight from the API, blocking until it returns.
        val likes = { Api().getVote("movies", "m-1").toBlocking().value().likes }
        // The vote goes out in the background: polls the stand-in's count as a user would look again.
        fun likesAfter(expected: Int): Int {
            var polls = 0
            // Polls every 50 ms, up to 100 times (about 5 s), and returns the last count, so the
            // assertion shows the value actually reached.
            while (likes() != expected && polls++ < 100) host.waitFor(50)
            return likes()
        }
        val before = likes()
        host.tap("voteUp")
        assertEquals(before + 1, likesAfter(before + 1))
        host.tap("voteUp")
        assertEquals(before, likesAfter(before))

        // With the access token cleared, toggling the vote must open a sign-in screen and leave
        // the count unchanged.
        AccessTokenStore.clearAccessToken()
        MoviesVotesManager.toggleVoteUp("m-1").subscribe()
        host.settle()
        assertTrue(host.screen(), host.activity!!.javaClass.simpleName.startsWith("SignIn"))
        assertEquals(before, likes())
    }

    @Test
    fun aboutShowsTheAppAndItsLinks() {
        val host = Host().home().open("talnemextv://about")
        assertEquals(host.screen(), AboutScreenActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Privacy policy", "User agreement", "Web version")))
        // Requires a version line with text after its prefix, so an empty version name fails.
        assertTrue(host.screen(), host.texts().any { it.startsWith("Version ") && it.length > "Version ".length })
    }

    @Test
    fun faqQuestionOpensItsAnswer() {
        val host = Host().home().page(AppConstants.FAQ)
        assertTrue(host.screen(), host.texts().containsAll(listOf("Android", "How do I sign in?", "Can I watch offline?")))
        host.tap("How do I sign in?")
        assertEquals(host.screen(), AnswerActivity::class.java, host.activity?.javaClass)
        assertTrue(host.screen(), host.texts().contains("Use your e-mail and password."))
    }

    @Test
    fun feedbackLoadsTheConfigsFeedbackPage() {
        val host = Host().home().page(AppConstants.FEEDBACK).waitFor(500)
        assertEquals(host.screen(), FeedbackActivity::class.java, host.activity?.javaClass)
        val web = host.activity!!.findViewById<WebView>(ResourceIds.webView)
        // The loaded address must end with the feedback page's path, whatever host the config
        // supplies.
        assertTrue(host.screen(), shadowOf(web).lastLoadedUrl.orEmpty().endsWith("pages/feedback.html"))
    }
}
