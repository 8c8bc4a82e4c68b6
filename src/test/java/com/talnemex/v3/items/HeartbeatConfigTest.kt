/*
 * One Robolectric test of HeartbeatConfig.fromDto: the interval it reads is in seconds and becomes
 * milliseconds, and a URL that is blank or not given becomes null.
 */
package com.talnemex.v3.items

import android.app.Application
import com.talnemex.v3.dto.MultipleHeartbeatDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The heartbeat a player sends, as the server configures it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeartbeatConfigTest {
    @Test
    fun intervalIsInMillisAndBlankUrlsAreNone() {
        val config = HeartbeatConfig.fromDto(
            MultipleHeartbeatDto(
                "stats", 30,
                MultipleHeartbeatDto.ActionsDto(onStartUrl = "https://hb.example/start", onPauseUrl = " ")
            )
        )
        // An interval of 30 becomes 30 × 1000 = 30,000 milliseconds.
        assertEquals(30_000L, config.intervalMillis)
        assertEquals("https://hb.example/start", config.getOnStartUrl2())
        // A URL of only whitespace counts as none, the same as one never given.
        assertNull(config.getOnPauseUrl2())
        assertNull(config.getOnStopUrl2())
    }
}
