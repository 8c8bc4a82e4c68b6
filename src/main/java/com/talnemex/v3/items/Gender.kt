package com.talnemex.v3.items

import app.android.keyed.Keyed

/**
 * Gender of a profile; key is the API value.
 */
enum class Gender(override val key: String) : Keyed {
    MALE("male"),
    FEMALE("female")
}
