/*
 * A stateless function object that returns the view's content contract unchanged.
 */
package com.talnemex.smartphone.screens.player.online

import com.talnemex.v3.contract.ContentContract

internal object PinCodeContractProvider: (OnlinePlayerView) -> ContentContract {
    override fun invoke(view: OnlinePlayerView) = view.contract
}
