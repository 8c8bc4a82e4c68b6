/*
 * Holds restriction-screen values: two flags, a styled title, a subtitle and an optional link.
 */
package com.talnemex.features.geoRestriction

import android.text.Spanned

data class GeoRestrictionSettings(
    val useFeedback: Boolean,
    val allowVipAccess: Boolean,
    val title: Spanned,
    val subtitle: String,
    val internationalVersionLink: String?,
)
