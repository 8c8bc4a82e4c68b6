// Replaces me.tatarka.bindingcollectionadapter v1 (not served by any registry): a small replacement
// written from the callers, only the members they use, built on RecyclerView + androidx.databinding.
package me.tatarka.bindingcollectionadapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter that inflates each item's layout with data binding and sets the item on
 * the binding variable its {@link ItemViewArg} selects; the layout id is the view type.
 */
public class BindingRecyclerViewAdapter<T> extends RecyclerView.Adapter<BindingRecyclerViewAdapter.BindingViewHolder> {

    /** Stable ids of the items. */
    public interface ItemIds<T> {
        long getItemId(int position, T item);
    }

    private final ItemViewArg<T> itemViewArg;
    private List<T> items = Collections.emptyList();
    private ItemIds<T> itemIds;
    private LayoutInflater inflater;

    public BindingRecyclerViewAdapter(@NonNull ItemViewArg<T> arg) {
        this.itemViewArg = arg;
    }

    public void setItems(List<T> items) {
        if (this.items == items) {
            return;
        }
        this.items = items == null ? Collections.<T>emptyList() : items;
        notifyDataSetChanged();
    }

    public T getAdapterItem(int position) {
        return items.get(position);
    }

    public void setItemIds(ItemIds<T> itemIds) {
        this.itemIds = itemIds;
        setHasStableIds(itemIds != null);
    }

    public ViewDataBinding onCreateBinding(LayoutInflater inflater, int layoutId, ViewGroup viewGroup) {
        return DataBindingUtil.inflate(inflater, layoutId, viewGroup, false);
    }

    /** Sets the item on the binding variable and binds at once. */
    public void onBindBinding(ViewDataBinding binding, int bindingVariable, int layoutId, int position, T item) {
        if (bindingVariable != ItemView.BINDING_VARIABLE_NONE && !binding.setVariable(bindingVariable, item)) {
            throw new IllegalStateException("Could not bind variable " + bindingVariable + " in layout " + layoutId);
        }
        binding.executePendingBindings();
    }

    @NonNull
    @Override
    public BindingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new BindingViewHolder(onCreateBinding(inflater, layoutId, parent));
    }

    @Override
    public void onBindViewHolder(@NonNull BindingViewHolder holder, int position) {
        T item = items.get(position);
        itemViewArg.select(position, item);
        onBindBinding(holder.binding, itemViewArg.bindingVariable(), itemViewArg.layoutRes(), position, item);
    }

    @Override
    public int getItemViewType(int position) {
        itemViewArg.select(position, items.get(position));
        return itemViewArg.layoutRes();
    }

    @Override
    public long getItemId(int position) {
        return itemIds == null ? position : itemIds.getItemId(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Holds the binding of one item view. */
    public static class BindingViewHolder extends RecyclerView.ViewHolder {
        public final ViewDataBinding binding;

        public BindingViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
