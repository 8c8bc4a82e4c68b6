/*
 * Presenter with no behaviour of its own beyond the base presenter.
 */
package com.talnemex.v3.presenter

import com.talnemex.mvp.MvpPresenter
import com.talnemex.v3.view.NavigationPageView

class NavigationPagePresenter : MvpPresenter<NavigationPageView>()
