package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

/**
 * The "add profile" entry of the profiles list.
 */
class AddProfileItem : Identifiable {
    override val id: String
        get() = "add_profile"

    override fun equals(other: Any?): Boolean = other is AddProfileItem

    override fun hashCode(): Int = id.hashCode()
}
