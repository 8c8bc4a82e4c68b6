/*
 * Drawer menu view: sets items from a ProfileHolder, gives the router and PIN validator, clears
 * presenter persistence, exits.
 */
package com.talnemex.v3.contract

import com.talnemex.v3.navigation.Router
import com.talnemex.v3.view.PinCodeValidatorView
import ui.main.menu.model.ProfileHolder

/** The drawer menu, as its presenter sees it. */
interface MainMenuView2 {
    fun setItems(state: ProfileHolder)
    fun getRouter(): Router
    fun getPinCodeValidator(): PinCodeValidatorView
    fun clearPresentersPersistenceIfNeed(state: ProfileHolder)
    fun exitIfPossible()
}
