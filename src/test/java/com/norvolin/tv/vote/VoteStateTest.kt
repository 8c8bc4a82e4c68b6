/*
 * Robolectric tests of the vote offer. VoteState is wired to test-only preference keys for its
 * launch and watch counters, shown flag and thresholds; the tests then set thresholds, report
 * launches and finished watches, and check when the offer is notified. The last test drives
 * VoteManager with the same state to check that new settings reset the counters only when their
 * revision is newer, and that the offer is sent as a local broadcast.
 */
package com.norvolin.tv.vote

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import app.android.preferences.BooleanPreference
import app.android.preferences.Preference
import com.talnemex.libapplication.BaseApplication
import com.talnemex.utils.TvLocalBroadcastManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The vote offer thresholds: VoteState's counting and VoteManager's settings revisions. */
@RunWith(RobolectricTestRunner::class)
@Config(application = VoteStateTest.PrefsApp::class)
class VoteStateTest {
    /** An application whose only job is to own the default shared preferences the counters live in. */
    class PrefsApp : BaseApplication() {
        /**
         * Left empty so the application starts nothing beyond owning the preferences the counters
         * are stored in.
         */
        override fun onCreate() {}
    }

    private class Broadcasts : TvLocalBroadcastManager() {
        val sent = mutableListOf<Intent>()
        override fun registerReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {}
        override fun registerReceiverWithFlags(receiver: BroadcastReceiver, filter: IntentFilter, flags: Int) {}
        override fun unregisterReceiver(receiver: BroadcastReceiver) {}
        override fun sendBroadcast(intent: Intent) {
            sent += intent
        }
    }

    /** A playback of [seconds], on wifi or not. */
    private class Watch(val seconds: Int, val wifi: Boolean = true) : VoteWatchCondition {
        /**
         * A watch counts when it lasted at least the given seconds; it can notify only when, in
         * addition, wifi was used or is not required.
         */
        override fun isWatchThresholdMet(seconds: Int) = this.seconds >= seconds
        override fun isVoteConditionMet(isWifiRequired: Boolean, seconds: Int) =
            (wifi || !isWifiRequired) && this.seconds >= seconds
    }

    private val launches = Preference("t_launches")
    private val watches = Preference("t_watches")
    private val shown = BooleanPreference("t_shown")
    private var notified = 0
    private val broadcasts = Broadcasts()

    /**
     * Every counter and threshold preference is given its own test key, so these tests leave the
     * app's real counters untouched.
     */
    private val state = VoteState().apply {
        setLaunchCount(launches)
        setWatchCount(watches)
        setVoteShown(shown)
        setRequiredLaunchCount(Preference("t_req_launches"))
        setRequiredWatchCount(Preference("t_req_watches"))
        setWatchSecondsToCount(Preference("t_secs_count"))
        setWatchSecondsToNotify(Preference("t_secs_notify"))
        setWifiRequiredToNotify(BooleanPreference("t_wifi"))
    }

    @Before
    fun start() {
        TvLocalBroadcastManager.reset()
        TvLocalBroadcastManager.init(broadcasts)
    }

    @After
    fun stop() = TvLocalBroadcastManager.reset()

    private fun thresholds(launches: Int, watches: Int, secondsToCount: Int, secondsToNotify: Int, wifi: Boolean) {
        state.setRequiredLaunchCount(launches)
        state.setRequiredWatchCount(watches)
        state.setWatchSecondsToCount(secondsToCount)
        state.setWatchSecondsToNotify(secondsToNotify)
        state.setWifiRequiredToNotify(wifi)
    }

    @Test
    fun voteIsOfferedOnceBothCountsReachTheirThresholds() {
        // Two launches and two counted watches are needed; a watch counts from 60 s and can notify
        // from 120 s on wifi. After one launch, the 90 s and 200 s watches bring the watch count
        // to 2 while launches stay at 1.
        thresholds(launches = 2, watches = 2, secondsToCount = 60, secondsToNotify = 120, wifi = true)
        state.setVoteNotifier { notified++ }

        state.onAppLaunched()
        state.onWatchComplete(Watch(90))
        state.onWatchComplete(Watch(30)) // too short to count
        assertEquals(1, watches.value)
        state.onWatchComplete(Watch(200)) // counted, but one launch short
        assertFalse(state.shouldShowVote())
        assertEquals(0, notified)

        state.onAppLaunched()
        // The second launch completes both counts, so the vote may be shown, but only a finished
        // watch triggers the notifier.
        assertTrue(state.shouldShowVote())
        state.onWatchComplete(Watch(90)) // counts, but too short to notify
        state.onWatchComplete(Watch(200, wifi = false)) // wifi required
        assertEquals(0, notified)
        state.onWatchComplete(Watch(200))
        assertEquals(1, notified)

        // Once marked shown, the offer is neither shown again nor notified, even for a watch that
        // meets every condition.
        state.markVoteShown()
        assertFalse(state.shouldShowVote())
        state.onWatchComplete(Watch(200))
        assertEquals(1, notified)
    }

    @Test
    fun theWatchThatReachesTheCountOffersTheVote() {
        // Thresholds of one launch and one watch: the watch that brings the count to 1 must notify
        // in the same call.
        thresholds(launches = 1, watches = 1, secondsToCount = 60, secondsToNotify = 60, wifi = false)
        state.setVoteNotifier { notified++ }
        state.onAppLaunched()

        // 60 s meets both 60 s limits, since the comparison is at least, and no wifi is fine
        // because wifi is not required.
        state.onWatchComplete(Watch(60, wifi = false))
        assertEquals(1, notified)
    }

    @Test
    fun managerResetsCountersOnlyForANewerRevisionAndBroadcastsTheOffer() {
        val manager = VoteManager.getInstance()
        manager.setState(state)
        launches.value = 5
        // The first settings call carries a new revision, so the 5 preset launches are reset to 0.
        manager.applyVoteSettings(1, 1, 1, 10, 10, false)
        assertEquals(0, launches.value)

        manager.onAppLaunched()
        manager.markVoteShown()
        manager.applyVoteSettings(1, 1, 1, 10, 10, false) // same revision keeps the counters
        assertEquals(1, launches.value)
        assertTrue(shown.value)

        // A higher revision resets the launch counter and clears the shown flag, so the vote can
        // be offered again.
        manager.applyVoteSettings(2, 1, 1, 10, 10, false)
        assertEquals(0, launches.value)
        assertFalse(shown.value)

        manager.onAppLaunched()
        manager.onWatchComplete(Watch(10))
        // One launch and one 10 s watch meet the thresholds just applied, and the manager delivers
        // the offer as exactly one local broadcast.
        assertEquals(listOf("UserVoteHelper.action_show_vote_for_us"), broadcasts.sent.map { it.action })
    }
}
