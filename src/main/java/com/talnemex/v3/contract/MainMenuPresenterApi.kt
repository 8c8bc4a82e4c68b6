package com.talnemex.v3.contract

import ui.main.menu.model.ListItems

/** What the drawer menu reports to its presenter. */
interface MainMenuPresenterApi {
    fun onEditProfileClick()
    fun onMenuItemClick(item: ListItems)
    fun onScreenShown()
    fun stopProfileObserving()
}
