/*
 * Builds restriction-screen settings from boolean resources, localized strings and a link read
 * from the app config, which is awaited off the caller's thread.
 */
package com.talnemex.features.geoRestriction

import android.text.Html
import com.talnemex.app.TvApplication
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.resources.R
import com.talnemex.utils.configAsync
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object GeoRestrictionSettingsRepository {

    suspend fun getSettings(): GeoRestrictionSettings {
        val application = TvApplication.instance
        val resources = application.resources
        val context = application.applicationContext
        // Only the config fetch moves to the IO dispatcher; the rest of the function runs in the
        // caller's context.
        val config = withContext(Dispatchers.IO) {
            configAsync.toSingle()
                .await()
        }
        // A blank link, such as "  ", becomes null; the app name is put into the title format
        // string before HTML parsing.
        return GeoRestrictionSettings(
            useFeedback = resources.getBoolean(R.bool.use_feedback),
            allowVipAccess = resources.getBoolean(R.bool.allow_vip_access),
            internationalVersionLink = config.internationalVersionLink.takeIf { it.isNotBlank() },
            title = Html.fromHtml(context.getString(R.string.restriction_title, context.getString(R.string.app_name))),
            subtitle = context.getString(R.string.restriction_subtitle),
        )
    }
}
