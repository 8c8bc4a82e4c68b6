/*
 * Tells the data binding runtime which binding class belongs to a layout id, knowing only the
 * simple item layout and delegating through collectDependencies to the base adapters mapper. A
 * layout id maps to a local index via layoutIds, then the view's tag picks the binding class.
 */
package com.talnemex.adapters;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.talnemex.adapters.databinding.SimpleItemBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
	
	@Override
    public List<androidx.databinding.DataBinderMapper> collectDependencies() {
        ArrayList<androidx.databinding.DataBinderMapper> result = new ArrayList<androidx.databinding.DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;	
	}
    private static final SparseIntArray layoutIds = new SparseIntArray(1);
    
    static {
        layoutIds.put(LayoutIds.SIMPLE_ITEM_LAYOUT, 1);
    }
	
	@Override
 	public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View view, int layoutId) {
 	    // SparseIntArray.get returns 0 for unknown ids, so other layouts skip to the null return.
 	    int localizedLayoutId = layoutIds.get(layoutId);
 	    if(localizedLayoutId > 0) {
 	        final Object tag = view.getTag();
 	        if(tag == null) {
 	            throw new RuntimeException("view must have a tag");
 	        }
 	        switch(localizedLayoutId) {
 	            case  1: {
 	                // A tagged view whose tag names another layout is rejected with an exception
 	                // rather than returning null.
 	                if ("layout/simple_item_0".equals(tag)) {
 	                    return new SimpleItemBindingImpl(bindingComponent, view);
 	                }
 	                throw new IllegalArgumentException("The tag for simple_item is invalid. Received: " + tag);
 	            }
 	        }
 	    }
 	    return null;
 	}

    @Override
 	public ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent bindingComponent, View[] views, int layoutId) {
 	    if(views == null || views.length == 0) {
 	        return null;
 	    }
 	    int localizedLayoutId = layoutIds.get(layoutId);
 	    if(localizedLayoutId > 0) {
 	        final Object tag = views[0].getTag();
 	        if(tag == null) {
 	            throw new RuntimeException("view must have a tag");
 	        }
 	    }
 	    return null;
 	}

    @Override
    public int getLayoutId(String tag) {
        // Reverse lookup; any other tag gives 0.
        return "layout/simple_item_0".equals(tag) ? LayoutIds.SIMPLE_ITEM_LAYOUT : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
