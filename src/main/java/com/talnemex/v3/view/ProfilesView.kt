/*
 * Lists profiles followed by an add-profile entry in a diff list. A selected entry is routed to
 * profile creation or to the profile editor. It also exposes profile and settings section
 * presenters built from the same view context.
 */
package com.talnemex.v3.view

import com.talnemex.utils.lists.DiffList
import com.talnemex.v3.contract.ProfilesListContract
import com.talnemex.v3.items.AddProfileItem
import com.talnemex.v3.items.ProfileItem
import com.talnemex.v3.navigation.Router

class ProfilesView(viewContext: ViewContext, private val router: Router) :
    ObservableMvpView<Any>(viewContext), ProfilesListContract,
    ProfileSelectView {

    override fun onItemSelected(item: Any?) {
        when (item) {
            // Matched by equality against the single AddProfileItem instance. Any other unknown
            // item is ignored.
            addProfileItem -> router.showProfileCreation()
            is ProfileItem -> router.showProfileEditor(item)
            else -> {
            }
        }
    }

    val itemsSubject = DiffList<Any>()
    private val addProfileItem = AddProfileItem()
    override val profilesSection = ToggleStatePresenter(viewContext)
    override val settingsSection = FlagPresenter(viewContext)

    override fun showProfiles(profiles: List<ProfileItem>) {
        // The add-profile entry is always last, so an empty profile list still shows it.
        itemsSubject.setItems(ArrayList<Any>().apply {
            addAll(profiles)
            add(addProfileItem)
        })
    }
}
