package com.talnemex.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Always builds a BoundItemAdapter, which AdapterUtils casts to after the adapter is created.
 */
public class BoundAdapterFactory implements g.a.a.g.a {

    @Override
    public <T> g.a.a.a<T> a(RecyclerView recyclerView, g.a.a.d_2<T> items) {
        return new BoundItemAdapter<>(items);
    }
}
