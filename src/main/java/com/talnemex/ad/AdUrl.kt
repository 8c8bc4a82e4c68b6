/*
 * Serializable holder for a click target URL and its browser choice.
 */
package com.talnemex.ad

import java.io.Serializable

data class AdUrl(
    val url: String? = null,
    val useExternalBrowser: Boolean? = null
) : Serializable
