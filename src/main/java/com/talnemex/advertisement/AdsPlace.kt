package com.talnemex.advertisement

/**
 * Places in the app where a banner ad may be shown.
 */
sealed class AdsPlace {
    object CollectionDetails : AdsPlace()

    object ContentDetails : AdsPlace()
}
