package com.talnemex.utils

import com.talnemex.libapplication.BaseApplication
import com.talnemex.smartphone.R

/** Links to content on the web site; the deeplink routes accept the same paths. */
object WebContentLink {
    fun getDomain(): String = BaseApplication.instance.getString(R.string.deeplink_web_host)

    private fun link(path: String, key: String): String =
        BaseApplication.instance.getString(R.string.deeplink_web_scheme) + "://" + getDomain() + "/" + path + "/" + key

    fun channelLink(slug: String): String = link("channels", slug)

    fun movieLink(slug: String): String = link("movies", slug)

    fun seriesLink(slug: String): String = link("series", slug)

    fun audioShowLink(slug: String): String = link("audio_shows", slug)

    fun matchLink(id: String): String = link("matches", id)

    fun newsLink(id: String): String = link("news", id)
}
