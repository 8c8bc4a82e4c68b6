/*
 * Checks what AccessState.fromDto makes of one server access entry and what mapByResourceId makes
 * of a list of them. The helpers access and plan build entries that set only the fields a case
 * varies. Each test then asserts the state expected for a given status, allowed flag, rent plan
 * and expiry.
 */
package com.talnemex.features.purchases

import android.app.Application
import com.talnemex.v3.dto.ExtendedAccessDto
import com.talnemex.v3.dto.PeriodDto
import com.talnemex.v3.dto.ResourceDto
import com.talnemex.v3.dto.subscriptions.RentPlanDto
import com.talnemex.v3.items.PeriodItem
import com.talnemex.v3.items.PeriodUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** Which access a resource has, from the server's access entries. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AccessStateTest {
    /**
     * Builds an entry whose reason carries the status and an optional rent plan; the resource id
     * and expiry have defaults, so each case names only what differs.
     */
    private fun access(
        status: String?,
        allowed: Boolean = true,
        plan: RentPlanDto? = null,
        id: String = "m1",
        expiresAt: String? = null
    ) = ExtendedAccessDto(allowed, expiresAt, ResourceDto(id = id), ExtendedAccessDto.ReasonDto(status = status, rentPlan = plan))

    /**
     * A plan of 30 startUnit to start watching and 48 hours once started; startUnit lets a case
     * pass a unit name the app does not know.
     */
    private fun plan(startUnit: String = "days") =
        RentPlanDto(startWatchingInPeriod = PeriodDto(30, startUnit), availableForDuration = PeriodDto(48, "hours"))

    @Test
    fun subscriptionAccessIsActiveOnlyWhenAllowedAndActive() {
        assertSame(AccessState.Active, AccessState.fromDto(access("active")))
        assertNull(AccessState.fromDto(access("active", allowed = false)))
        assertNull(AccessState.fromDto(access("expired")))
        assertNull(AccessState.fromDto(ExtendedAccessDto(allowed = true)))

        // The third entry repeats "a" with a plan, so its RentActivated replaces the first entry's
        // Active, and expired "b" gets no key.
        val byId = AccessState.mapByResourceId(
            listOf(access("active", id = "a"), access("expired", id = "b"), access("active", id = "a", plan = plan()))
        )
        // entries without access are dropped, and a repeated resource keeps its last entry
        assertEquals(mapOf("a" to AccessState.RentActivated(PeriodItem(48, PeriodUnit.HOURS), null)), byId)
    }

    @Test
    fun rentAccessFollowsItsStatus() {
        val start = PeriodItem(30, PeriodUnit.DAYS)
        val available = PeriodItem(48, PeriodUnit.HOURS)
        val expires = "2030-01-02T03:04:05Z"

        // A purchased rent keeps both periods and the entry's expiry string, parsed into this
        // Date.
        assertEquals(
            AccessState.Rented(start, available, Date(1893553445000L)),
            AccessState.fromDto(access("purchased", plan = plan(), expiresAt = expires))
        )
        // An active rent carries only the available period, and its expiry is null because the
        // entry has none.
        assertEquals(AccessState.RentActivated(available, null), AccessState.fromDto(access("active", plan = plan())))
        assertNull(AccessState.fromDto(access("expired", plan = plan())))
        // a period the app does not know makes the rent unusable, whatever its status
        assertSame(AccessState.Unavailable, AccessState.fromDto(access("purchased", plan = plan("fortnights"))))
    }
}
