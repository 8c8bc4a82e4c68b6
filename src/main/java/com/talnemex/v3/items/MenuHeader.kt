/*
 * Holds the menu header state; the fixed id gives every instance the same identity.
 */
package com.talnemex.v3.items

import com.talnemex.difflist.Identifiable

data class MenuHeader(
    val currentProfile: ProfileItem?,
    val isAuthRequired: Boolean,
    val isAuthorized: Boolean,
    val profilesShown: Boolean,
    val offline: Boolean
) : Identifiable {
    override val id: String = "MenuHeader"
}
