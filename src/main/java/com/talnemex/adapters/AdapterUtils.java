package com.talnemex.adapters;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnemex.adapters.decoration.SeparatorDecoration;

import java.util.List;

public class AdapterUtils {
    private static final g.a.a.g.a adapterFactory = new BoundAdapterFactory();
    private static final g.a.a.g.b_2 scaleConfig = new DefaultScaleConfig();

    /**
     * a(recyclerView, 0) is called at once, so the listener gets an idle report after the first
     * layout without waiting for a scroll.
     */
    private static void attachScrollListener(ScrollIdleListener.ScrollListener scrollListener, RecyclerView recyclerView) {
        ScrollIdleListener scrollWatcher = new ScrollIdleListener(scrollListener, recyclerView);
        recyclerView.a1(scrollWatcher);
        recyclerView.l(scrollWatcher);
        scrollWatcher.a(recyclerView, 0);
    }

    public static <T> void bindRecyclerView(RecyclerView recyclerView,
                                            BinderPair<T> binder,
                                            ScrollIdleListener.ScrollListener scrollListener,
                                            g.a.a.d_2<T> config,
                                            List<T> list,
                                            Drawable separator) {
        // With a null config nothing is bound and no adapter is created.
        if (config == null) {
            return;
        }
        createAdapter(recyclerView, config, list, adapterFactory);

        // The cast expects the adapter just created to be a BoundItemAdapter, as
        // BoundAdapterFactory builds.
        if (binder != null) {
            ((BoundItemAdapter<T>)recyclerView.getAdapter()).setBinding(binder);
        }
        // Scroll reporting is attached only for a non-null, non-empty list.
        if ((scrollListener != null) && (list != null) && !list.isEmpty()) {
            attachScrollListener(scrollListener, recyclerView);
        }
        // A separator is added only with a LinearLayoutManager. Its color comes from a
        // ColorDrawable, otherwise Color.GRAY.
        if ((separator != null) && (recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            int color = separator instanceof ColorDrawable
                    ? ((ColorDrawable) separator).getColor()
                    : Color.GRAY;
            recyclerView.i(new SeparatorDecoration(
                    recyclerView.getContext().getResources(),
                    color));
        }
    }

    private static <T> void createAdapter(RecyclerView recyclerView, g.a.a.d_2<T> config, List<T> list, g.a.a.g.a factory) {
        g.a.a.b_2.a(recyclerView, config, list, factory, null);
    }

    public static BinderPair<AdapterSource> forSource(AdapterSource source) {
        // Binds source under VIEW_TYPE_FIRST (2) as the binding id, with no per-item binder.
        return BinderPair.of(ItemArgs.of(ViewTypes.VIEW_TYPE_FIRST, source));
    }
}
