/*
 * Robolectric test of StreamPlayerItem.fromDto. The player type is IVI_PLAYER only for the exact
 * string "ivi", the keys and content id are carried over, and a null DTO gives null.
 */
package com.talnemex.v3.items

import android.app.Application
import com.talnemex.v3.dto.StreamPlayerDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Which player a stream asks for. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StreamPlayerItemTest {
    @Test
    fun onlyTheIviTypeSelectsTheIviPlayer() {
        // A non-null DTO gives a non-null item here, so !! does not throw.
        val ivi = StreamPlayerItem.fromDto(StreamPlayerDto(type = "ivi", k1 = "a", k2 = "b", contentId = "42"))!!
        assertEquals(StreamPlayerItem.PlayerType.IVI_PLAYER, ivi.type)
        assertEquals(listOf("a", "b", "42"), listOf(ivi.keyOne, ivi.keyTwo, ivi.contentId))

        // The match is case-sensitive: "IVI" gives UNDEFINED.
        assertEquals(StreamPlayerItem.PlayerType.UNDEFINED, StreamPlayerItem.fromDto(StreamPlayerDto(type = "IVI"))!!.type)
        assertNull(StreamPlayerItem.fromDto(null))
    }
}
