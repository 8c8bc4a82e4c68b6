/*
 * Finds the neighbour of the item with a given id in a list, offset steps away and wrapping at the
 * ends, and hands it to the injected switchContent callback. switchRelative reports whether such a
 * switch happened.
 */
package com.talnemex.features.player.related

import com.talnemex.utils.Log
import com.talnemex.v3.items.HasContentIdentity

class RelatedContentSwitcher(private val switchContent: (HasContentIdentity) -> Unit) {

    private fun findRelatedContent(
        id: String,
        relatedContent: List<HasContentIdentity>,
        offset: Int
    ): HasContentIdentity? {
        // If ids repeat, only the first match counts; -1 when absent leads to the log-and-null
        // branch.
        val currentIndex = relatedContent.indexOfFirst { it.contentIdentity.id == id }
        return if (currentIndex >= 0) {
            val nextIndex = currentIndex + offset
            // Wraps around at both ends of the list
            val resultIndex = when {
                // Overshooting either end lands on the far end rather than wrapping modulo size:
                // in a list of 5, index 4 with offset 3 gives 0, and index 0 with offset -3 gives
                // 4.
                nextIndex < 0 -> relatedContent.size - 1
                nextIndex >= relatedContent.size -> 0
                else -> nextIndex
            }
            relatedContent.getOrNull(resultIndex)
        } else {
            Log.v(this, "no such content: id= $id related content size ${relatedContent.size}")
            null
        }
    }

    /**
     * True only when a neighbour was found and switchContent was called with it.
     */
    fun switchRelative(currentId: String, relatedContent: List<HasContentIdentity>, offset: Int) =
        findRelatedContent(currentId, relatedContent, offset)?.also { relative ->
            switchContent(relative)
        } != null
}
