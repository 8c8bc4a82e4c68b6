/*
 * Starts the app once, then reads each remote config holder to check that what the start loaded is
 * what every reader gets. The loader's async result and its field, and the Android config's
 * observable and field, must agree; the auth and no-VPAID configs must hold the expected values.
 */
package com.talnemex.utils

import com.talnemex.ad.NoVpaidDevicesListCache
import com.talnemex.host.Host
import com.talnemex.v3.items.AuthConfigItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The remote configs: the start loads them from the stand-in, and they are in effect. */
@RunWith(RobolectricTestRunner::class)
class ConfigJobsTest {
    @Test
    fun startLoadsTheConfigsAndAppliesThem() {
        Host().home()
        val config = ConfigLoader.configAsync.toBlocking().first()
        // assertSame checks identity, so the field must hold the very object the async load
        // emitted, not a copy.
        assertSame(config, ConfigLoader.config)
        assertTrue(config.eulaPath, config.eulaPath.endsWith("/pages/eula.html"))
        assertEquals(listOf("main", "navigation"), AndroidConfigManager.getConfigObservable().toBlocking().first().pagesSlugs)
        assertEquals(listOf("main", "navigation"), AndroidConfigManager.androidConfig.pagesSlugs)
        assertEquals(AuthConfigItem.AuthType.EMAIL, AuthConfigManager.configObservable.toBlocking().value().authType)
        assertFalse(NoVpaidDevicesListCache.observeDevicesList().toBlocking().value().isNoVpaidDevice())
    }
}
