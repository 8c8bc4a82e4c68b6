/*
 * Snapshot of a list's items and whether loading is in progress; withLoading starts with no items.
 */
package app.items.chunks

data class ItemsListState<T>(
    val items: List<T>,
    val isLoading: Boolean
) {
    companion object {
        fun <T> withLoading(isLoading: Boolean = true) = ItemsListState<T>(
            emptyList(),
            isLoading
        )
    }
}
