package ui.main.menu.model

import com.talnemex.v3.items.MenuHeader

/** One state of the drawer menu: header, both item sections and whether profiles are listed. */
data class ProfileHolder(
    val primaryItems: List<ListItems>,
    val secondaryItems: List<ListItems>,
    val header: MenuHeader,
    val profileSelectionMode: Boolean
)
