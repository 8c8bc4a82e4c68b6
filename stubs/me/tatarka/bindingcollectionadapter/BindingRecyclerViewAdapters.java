// Replaces me.tatarka.bindingcollectionadapter v1 (not served by any registry): a small replacement
// written from the callers, only the members they use, built on RecyclerView + androidx.databinding.
package me.tatarka.bindingcollectionadapter;

import androidx.recyclerview.widget.RecyclerView;

import me.tatarka.bindingcollectionadapter.factories.BindingRecyclerViewAdapterFactory;

import java.util.List;

/**
 * The binding adapter that puts a {@link BindingRecyclerViewAdapter} on a RecyclerView.
 */
public final class BindingRecyclerViewAdapters {
    private BindingRecyclerViewAdapters() {
    }

    /**
     * Creates the adapter with the factory (the default one when null) the first time, then only
     * hands it the new items.
     */
    @SuppressWarnings("unchecked")
    public static <T> void setAdapter(RecyclerView recyclerView, ItemViewArg<T> arg, List<T> items,
                                      BindingRecyclerViewAdapterFactory factory,
                                      BindingRecyclerViewAdapter.ItemIds<T> itemIds) {
        if (arg == null) {
            throw new IllegalArgumentException("itemView must not be null");
        }
        if (factory == null) {
            factory = BindingRecyclerViewAdapterFactory.DEFAULT;
        }
        BindingRecyclerViewAdapter<T> adapter = (BindingRecyclerViewAdapter<T>) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = factory.create(recyclerView, arg);
            adapter.setItems(items);
            adapter.setItemIds(itemIds);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
        }
    }
}
