/*
 * Lets the presenter push each loaded channel details item to the view.
 */
package com.talnemex.smartphone.screens.channelDetailsStub

import com.talnemex.v3.items.ChannelDetailsStubItem

interface ChannelDetailsRenderer {

    fun render(state: ChannelDetailsStubItem)
}
