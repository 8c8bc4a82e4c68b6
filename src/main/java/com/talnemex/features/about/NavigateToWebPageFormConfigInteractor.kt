/*
 * Opens a URL chosen from the cached config, or runs an offline callback when offline; both
 * callbacks are dispatched to the main thread.
 */
package com.talnemex.features.about

import com.talnemex.kotlin.extensions.rx.awaitSingle
import com.talnemex.utils.ConfigLoader
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.items.ConfigItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NavigateToWebPageFormConfigInteractor(
    private val doIfOffline: () -> Unit,
    private val goToUrl: (String) -> Unit
) {
    suspend fun navigateToUrl(getUrl: (ConfigItem) -> String?) {
        val isOffline = OfflineModeManager.isOffline
        if (isOffline) {
            withContext(Dispatchers.Main) { doIfOffline() }
            return
        }

        val config =
            ConfigLoader.loadConfigCached().toSingle().awaitSingle()

        // Blank URLs count as missing.
        val url = getUrl(config)?.takeIf { it.isNotBlank() }
        if (url != null) {
            withContext(Dispatchers.Main) { goToUrl(url) }
        } else {
            // With no usable URL, offline state is checked again, so going offline during the
            // config load still triggers the offline callback; otherwise nothing happens.
            if (!OfflineModeManager.isOffline) return
            else {
                withContext(Dispatchers.Main) { doIfOffline() }
            }
        }
    }
}
