/*
 * Adds a home-screen shortcut for a channel that opens the app's channel deep link.
 */
package com.talnemex.utils

import android.content.res.Resources
import android.net.Uri
import com.talnemex.app.TvApplication
import com.talnemex.smartphone.StringIds
import com.talnemex.v3.items.Image

object HomeScreenLinkCreator {
    private val resources: Resources by lazy {
        TvApplication.instance.resources
    }

    fun createChannelShortcut(channelId: String, channelName: String, channelLogo: Image) {

        val iconSize = resources.getDimension(android.R.dimen.app_icon_size)
        // The logo is requested at the icon size minus a fifth. For example, a 48 icon gives a
        // margin of 9.6 and a 38 square image, since 38.4 is truncated; the margin is passed to
        // the shortcut as well.
        val iconMargin = iconSize / 5f

        val iconUrl = channelLogo.getImageUrl((iconSize - iconMargin).toInt(), (iconSize - iconMargin).toInt())
        val deeplink = Uri.parse("${resources.getString(StringIds.deeplink_scheme)}://channels/${channelId}")
        // No shortcut is added when the logo yields no URL for the requested size.
        if (iconUrl != null) {
            HomeShortcutHelper.addShortcut(channelId, iconUrl, channelName, deeplink, iconMargin)
        }

    }
}
