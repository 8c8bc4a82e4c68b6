package com.talnemex.adapters.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.talnemex.smartphone.databinding.HandWrittenBinding;

/**
 * Binding of the simple_item layout, written by hand as the data-binding compiler would: the
 * layout declares no variables, so nothing is bound.
 */
public class SimpleItemBindingImpl extends HandWrittenBinding {
    public SimpleItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
