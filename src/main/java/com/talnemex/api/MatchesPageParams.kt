/*
 * Copies the match params, changing only the page to the given number.
 */
package com.talnemex.api

import com.talnemex.v3.items.params.MatchesParams

object MatchesPageParams : (MatchesParams, Int) -> MatchesParams by { params, page ->
    params.copy(page = page)
}
