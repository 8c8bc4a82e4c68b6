// Replaces me.tatarka.bindingcollectionadapter v1 (not served by any registry): a small replacement
// written from the callers, only the members they use, built on RecyclerView + androidx.databinding.
package me.tatarka.bindingcollectionadapter;

/**
 * Either one fixed {@link ItemView} for all items or an {@link ItemViewSelector} that picks per item.
 */
public final class ItemViewArg<T> {
    private final ItemView itemView;
    private final ItemViewSelector<T> selector;

    private ItemViewArg(ItemView itemView, ItemViewSelector<T> selector) {
        this.itemView = itemView;
        this.selector = selector;
    }

    public static <T> ItemViewArg<T> of(ItemView itemView) {
        return new ItemViewArg<>(itemView, null);
    }

    public static <T> ItemViewArg<T> of(ItemViewSelector<T> selector) {
        return new ItemViewArg<>(new ItemView(), selector);
    }

    public void select(int position, T item) {
        if (selector != null) {
            selector.select(itemView, position, item);
        }
    }

    public int bindingVariable() {
        return itemView.bindingVariable();
    }

    public int layoutRes() {
        return itemView.layoutRes();
    }
}
