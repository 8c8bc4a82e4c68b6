package com.talnemex.v3.interactors.profilechange

import com.talnemex.v3.items.ProfileItem

/**
 * Original and changed versions of a profile
 */
class ProfileChange(
        val original: ProfileItem,
        val changed: ProfileItem)
