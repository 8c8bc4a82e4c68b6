package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.difflist.Identifiable

data class WithDeleteMark<out T : Identifiable>(
    val item: T,
    val markedToDelete: Boolean?
) : Identifiable {
    override val id: String
        get() = item.id

    companion object {
        /**
         * A null id set gives a null markedToDelete, meaning no selection mode. A non-null set
         * gives true or false for this item.
         */
        fun <T : Identifiable> create(item: T, markedToDeleteIds: Set<String>?) =
            WithDeleteMark(item, markedToDeleteIds?.contains(item.id))
    }
}
