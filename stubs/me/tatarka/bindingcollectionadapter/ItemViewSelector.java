// Replaces me.tatarka.bindingcollectionadapter v1 (not served by any registry): a small replacement
// written from the callers, only the members they use, built on RecyclerView + androidx.databinding.
package me.tatarka.bindingcollectionadapter;

/**
 * Chooses the binding variable and layout of an item at a position.
 */
public interface ItemViewSelector<T> {
    void select(ItemView itemView, int position, T item);
}
