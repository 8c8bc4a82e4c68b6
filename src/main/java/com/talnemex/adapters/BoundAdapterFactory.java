/*
 * Makes the binding-collection library build BoundItemAdapter instances, which is what lets
 * AdapterUtils cast the adapter and call setBinding.
 */
package com.talnemex.adapters;

import androidx.recyclerview.widget.RecyclerView;

import me.tatarka.bindingcollectionadapter.BindingRecyclerViewAdapter;
import me.tatarka.bindingcollectionadapter.ItemViewArg;
import me.tatarka.bindingcollectionadapter.factories.BindingRecyclerViewAdapterFactory;

public class BoundAdapterFactory implements BindingRecyclerViewAdapterFactory {

    @Override
    public <T> BindingRecyclerViewAdapter<T> create(RecyclerView recyclerView, ItemViewArg<T> items) {
        return new BoundItemAdapter<>(items);
    }
}
