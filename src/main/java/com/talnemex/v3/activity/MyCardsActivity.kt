/*
 * Hosts the saved-cards screen, where a MyCardsPresenter drives a MyCardsView.
 */
package com.talnemex.v3.activity

import com.talnemex.smartphone.LayoutIds
import com.talnemex.smartphone.ResourceIds
import com.talnemex.v3.contract.MyCardsContract
import com.talnemex.v3.presenter.MyCardsPresenter
import com.talnemex.v3.view.MyCardsView

class MyCardsActivity : MvpActivity<MyCardsPresenter, MyCardsContract>() {
    override fun createPresenter(): MyCardsPresenter = MyCardsPresenter()

    /**
     * Sets the layout before looking up the load indicator, the no-internet and no-cards views and
     * the list.
     */
    override fun createView(): MyCardsContract {
        setContentView(LayoutIds.activity_my_cards)
        return MyCardsView(
            findViewById(ResourceIds.load_indicator),
            findViewById(ResourceIds.no_internet),
            findViewById(ResourceIds.no_cards),
            findViewById(ResourceIds.list)
        )
    }
}
