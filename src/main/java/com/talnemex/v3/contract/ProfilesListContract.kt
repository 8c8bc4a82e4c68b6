/*
 * Profiles list view: shows profile items, and exposes a toggle-state section for profiles and a
 * flag section for settings.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.view.FlagPresenter
import com.talnemex.v3.view.ToggleStatePresenter

interface ProfilesListContract {
    val profilesSection: ToggleStatePresenter
    val settingsSection: FlagPresenter

    fun showProfiles(profiles: List<ProfileItem>)
}
