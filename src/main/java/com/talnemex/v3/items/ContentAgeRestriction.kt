package com.talnemex.v3.items

import app.android.keyed.Keyed

/**
 * The highest age rating a profile may watch; key is the API value.
 */
enum class ContentAgeRestriction(override val key: String) : Keyed {
    KIDS("kids"),
    TEENS("teens"),
    ADULT("adult")
}
