/*
 * Callback run for each bound row with the shared args, row index and item.
 */
package com.talnemex.adapters;

public interface ItemBinder<T> {
    void bind(ItemArgs args, int index, T item);
}
