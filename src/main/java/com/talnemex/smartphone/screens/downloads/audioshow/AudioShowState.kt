/*
 * This is the immutable snapshot the screen renders: the parts, the show name, a refresh flag and
 * the delete-marked ids.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

data class AudioShowState(
    val parts: List<AudioShowPart>,
    val audioshowName: String?,
    val haveDownloadsToRefresh: Boolean,
    val markedToDeleteIds: Set<String>?,
)
