package ui.main.menu.model

import com.talnemex.difflist.Identifiable
import com.talnemex.v3.items.PageItem
import com.talnemex.v3.items.ProfileItem

/** The rows of the drawer menu: a page route or another profile to switch to. */
sealed class ListItems : Identifiable {

    data class MenuRouteItem(
        val route: PageItem,
        val isSelected: Boolean = false,
        val requiresPin: Boolean = false
    ) : ListItems() {
        override val id: String get() = route.id
    }

    data class MenuProfileItem(val profile: ProfileItem) : ListItems() {
        override val id: String get() = profile.id
    }
}
