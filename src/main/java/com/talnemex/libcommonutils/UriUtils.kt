package com.talnemex.libcommonutils

import android.net.Uri

/**
 * URI string helpers.
 */
object UriUtils {
    /** The scheme of [uri] ("file", "http" ...), null when it has none. */
    @JvmStatic
    fun getScheme(uri: String?): String? = uri?.let { Uri.parse(it).scheme }
}
