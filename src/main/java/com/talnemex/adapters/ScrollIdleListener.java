package com.talnemex.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports the visible range after scrolling settles, and on every nonzero movement.
 */
public class ScrollIdleListener extends RecyclerView.OnScrollListener {
    private final ScrollListener listener;
    private final RecyclerView recyclerView;
    /**
     * -1 matches no state, so the first call to onScrollStateChanged always acts.
     */
    int lastScrollState = -1;

    public ScrollIdleListener(ScrollListener listener, RecyclerView recyclerView) {
        this.listener = listener;
        this.recyclerView = recyclerView;
    }

    // Reports the visible range once children are laid out, retrying a few times while the list is empty
    private final Runnable settleRunnable = new Runnable() {
        int attempts = 0;

        @Override
        public void run() {
            if ((recyclerView != null) && (listener != null) && (recyclerView.getLayoutManager()!=null) && (recyclerView.getChildCount()>0)) {
                // Reset after a successful report.
                attempts = 0;
                listener.onIdle(recyclerView.getLayoutManager().getPosition(recyclerView.getChildAt(0)), recyclerView.getChildCount());
            } else if ((recyclerView != null) && (++attempts < 5)) {
                recyclerView.postDelayed(settleRunnable, 200);
            } else {
                attempts = 0;
            }
        }
    };


    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        super.onScrollStateChanged(rv, newState);
        // Only state changes act. State 0 posts a delayed settle, and any other state removes the
        // pending one.
        if (newState != lastScrollState) {
            if (newState == 0) {
                rv.postDelayed(settleRunnable, 200);
            } else {
                rv.removeCallbacks(settleRunnable);
            }
        }
        lastScrollState = newState;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        // A zero delta counts as idle. It goes through onScrollStateChanged, which posts only if the state was not
        // already 0.
        if ((dx == 0) && (dy == 0)) {
            onScrollStateChanged(rv, 0);
        } else {
            listener.onScroll(layoutManager.getPosition(layoutManager.getChildAt(0)), layoutManager.getChildCount());
        }
    }

    public interface ScrollListener {
        void onIdle(int firstVisibleIndex, int visibleCount);

        void onScroll(int firstVisibleIndex, int visibleCount);
    }

    public static final ScrollListener NO_OP_LISTENER = new ScrollListener() {
        @Override
        public void onIdle(int firstVisibleIndex, int visibleCount) {
        }

        @Override
        public void onScroll(int firstVisibleIndex, int visibleCount) {
        }
    };
}
