/*
 * After the library binds each item, the current ItemBinder runs with the shared ItemArgs and,
 * when its bindingId is non-zero, that variable is set to args.value. Defaults are the no-op
 * binder and empty args, so until setBinding it acts like the base adapter; setBinding swaps both
 * and rebinds all rows.
 */
package com.talnemex.adapters;

import androidx.databinding.ViewDataBinding;

import me.tatarka.bindingcollectionadapter.BindingRecyclerViewAdapter;
import me.tatarka.bindingcollectionadapter.ItemViewArg;

public class BoundItemAdapter<T> extends BindingRecyclerViewAdapter<T> {
    private ItemBinder<T> binder = BinderPair.NO_OP_BINDER;
    private ItemArgs args = new ItemArgs();

    public BoundItemAdapter(ItemViewArg<T> items) {
        super(items);
    }

    @Override
    public void onBindBinding(ViewDataBinding binding, int bindingId, int layoutId, int position, T item) {
        super.onBindBinding(binding, bindingId, layoutId, position, item);
        binder.bind(args, position, item);
        if(args.bindingId!=0) {
            binding.setVariable(args.bindingId, args.value);
        }
    }

    public void setBinding(BinderPair<T> binderPair) {
        this.binder = binderPair.binder;
        this.args = binderPair.args;
        notifyDataSetChanged();
    }
}
