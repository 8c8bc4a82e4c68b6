/*
 * Wires a RecyclerView to a list through the binding-collection library, always via
 * BoundAdapterFactory so the adapter can take a BinderPair. bindRecyclerView creates the adapter
 * first, then applies the binder, attaches an idle-reporting scroll listener for non-empty lists,
 * and swaps in a single separator decoration for linear layouts.
 */
package com.talnemex.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnemex.adapters.decoration.SeparatorDecoration;

import java.util.List;

import me.tatarka.bindingcollectionadapter.BindingRecyclerViewAdapters;
import me.tatarka.bindingcollectionadapter.ItemViewArg;
import me.tatarka.bindingcollectionadapter.factories.BindingRecyclerViewAdapterFactory;

public class AdapterUtils {
    private static final BindingRecyclerViewAdapterFactory adapterFactory = new BoundAdapterFactory();
    private static final DefaultScaleConfig scaleConfig = new DefaultScaleConfig();

    /**
     * onScrollStateChanged(recyclerView, 0) is called at once, so the listener gets an idle report after the first
     * layout without waiting for a scroll.
     */
    private static void attachScrollListener(ScrollIdleListener.ScrollListener scrollListener, RecyclerView recyclerView) {
        ScrollIdleListener scrollWatcher = new ScrollIdleListener(scrollListener, recyclerView);
        recyclerView.removeOnScrollListener(scrollWatcher);
        recyclerView.addOnScrollListener(scrollWatcher);
        scrollWatcher.onScrollStateChanged(recyclerView, 0);
    }

    public static <T> void bindRecyclerView(RecyclerView recyclerView,
                                            BinderPair<T> binder,
                                            ScrollIdleListener.ScrollListener scrollListener,
                                            ItemViewArg<T> config,
                                            List<T> list,
                                            Drawable separator) {
        // Without a config nothing is touched, including any adapter already set.
        if (config == null) {
            return;
        }
        createAdapter(recyclerView, config, list, adapterFactory);

        // The cast relies on createAdapter having used adapterFactory, which builds
        // BoundItemAdapter instances.
        if (binder != null) {
            ((BoundItemAdapter<T>)recyclerView.getAdapter()).setBinding(binder);
        }
        // An empty or null list gets no scroll listener, so no idle report is posted for it.
        if ((scrollListener != null) && (list != null) && !list.isEmpty()) {
            attachScrollListener(scrollListener, recyclerView);
        }
        if ((separator != null) && (recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            // Only a ColorDrawable's color is read; any other drawable yields gray.
            int color = separator instanceof ColorDrawable
                    ? ((ColorDrawable) separator).getColor()
                    : Color.GRAY;
            // Existing separators are removed from the last index down so removals don't shift
            // indices still to be checked, and repeated binds leave exactly one.
            for (int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
                if (recyclerView.getItemDecorationAt(i) instanceof SeparatorDecoration) {
                    recyclerView.removeItemDecorationAt(i);
                }
            }
            recyclerView.addItemDecoration(new SeparatorDecoration(
                    recyclerView.getContext().getResources(),
                    color));
        }
    }

    private static <T> void createAdapter(RecyclerView recyclerView, ItemViewArg<T> config, List<T> list, BindingRecyclerViewAdapterFactory factory) {
        BindingRecyclerViewAdapters.setAdapter(recyclerView, config, list, factory, null);
    }

    /**
     * VIEW_TYPE_FIRST, which is 2, serves as the binding variable id, so every bound row gets
     * variable 2 set to source while the binder does nothing.
     */
    public static BinderPair<AdapterSource> forSource(AdapterSource source) {
        return BinderPair.of(ItemArgs.of(ViewTypes.VIEW_TYPE_FIRST, source));
    }
}
