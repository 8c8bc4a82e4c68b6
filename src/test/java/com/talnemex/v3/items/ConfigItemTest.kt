/*
 * One Robolectric test of ConfigItem.fromDtos. It checks that each key falls back to its default
 * on its own when the server leaves it out or sends a value that cannot be read, while keys that
 * can be read are taken.
 */
package com.talnemex.v3.items

import com.talnemex.v3.dto.configs.ConfigDto
import com.talnemex.v3.dto.configs.ServerGeneratedConfigDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The merge of the generic and the server-generated configs over the app's defaults (ConfigItem.fromDtos). */
@RunWith(RobolectricTestRunner::class)
class ConfigItemTest {
    @Test
    fun eachKeyTheServerLacksOrGarblesFallsBackOnItsOwn() {
        // fromDtos needs the app's resources, which the default values come from.
        val resources = RuntimeEnvironment.getApplication().resources
        val generic = ConfigDto(
            eula_path = "https://tv.example/eula", epg_page_days_forward = "3", epg_page_days_backward = "many",
            registration = ConfigDto.Confirmation("call", "+100")
        )
        val merged = ConfigItem.fromDtos(generic, ServerGeneratedConfigDto(cancelConflictingPlans = false), resources)
        // With both DTOs null, every field takes its default, which gives the baseline to compare
        // with.
        val defaults = ConfigItem.fromDtos(null, null, resources)

        assertEquals("https://tv.example/eula", merged.eulaPath)
        // The server sent no privacy path, so the default stays.
        assertEquals(defaults.privacyPath, merged.privacyPath)
        assertEquals(3, merged.epgPageDaysForward)
        assertEquals(defaults.epgPageDaysBackward, merged.epgPageDaysBackward)
        assertTrue(merged.registrationConfirmation.isCall)
        // The server-generated false must override the default, which is true.
        assertFalse(merged.isCancelConflictingPlans)
        assertTrue(defaults.isCancelConflictingPlans)
        assertTrue(defaults.registrationConfirmation.isSms)
    }
}
