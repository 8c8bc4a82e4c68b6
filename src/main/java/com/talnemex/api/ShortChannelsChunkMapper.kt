/*
 * Gives a copy of the channel params with its page replaced by the given one.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.ChannelsParams

private object ShortChannelsChunkMapper : (ChannelsParams, Int) -> ChannelsParams {
    override fun invoke(params: ChannelsParams, page: Int): ChannelsParams {
        return params.copy(page = page)
    }
}
