/*
 * Lets an item expose its playback info, or null when it has none.
 */
package com.talnemex.v3.items

interface PlayableContentProvider {
    val playableInfo: PlayableContentInfo?
}
