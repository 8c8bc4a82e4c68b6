// Replaces com.yarolegovich:discrete-scrollview (not served): DiscreteScrollView, only the members the app uses
// (obfuscated I1 = addOnItemChangedListener, J1 = addScrollListener).
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal RecyclerView that snaps one item into the centre, reports the current item and the
 * scroll between items, and lets a transformer change the items by their distance from the centre.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    public interface ScrollListener<T extends ViewHolder> {
        void onScroll(float scrollPosition, int currentPosition, int newPosition,
                      T currentHolder, T newCurrent);
    }

    private final List<OnItemChangedListener<ViewHolder>> itemChangedListeners = new ArrayList<>();
    private final List<ScrollListener<ViewHolder>> scrollListeners = new ArrayList<>();
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private DiscreteScrollItemTransformer itemTransformer;
    private int itemTransitionTimeMillis = 150;
    private int currentItem = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Always horizontal, with attrs reaching only RecyclerView, unlike the library, which can
        // read a vertical orientation from XML attributes.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, State state, int position) {
                LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected int calculateTimeForScrolling(int dx) {
                        int itemWidth = Math.max(1, recyclerView.getWidth());
                        // Used only by smoothScrollToPosition and scaled by view width, not item
                        // width: 150 ms over a 1080 px view makes a 540 px move take 75 ms; flings
                        // and settles keep PagerSnapHelper's own speed, unlike the library, which
                        // times them too.
                        return Math.max(1, itemTransitionTimeMillis * Math.abs(dx) / itemWidth);
                    }

                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }
                };
                scroller.setTargetPosition(position);
                startSmoothScroll(scroller);
            }
        });
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    updateCurrentItem();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                onItemsScrolled();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (currentItem == NO_POSITION || getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem();
        }
    }

    /** Items kept laid out on each side beyond the visible ones. */
    public void setOffscreenItems(int items) {
        // Only sizes RecyclerView's cache of detached views, so those views are neither laid out
        // nor transformed, unlike the library, which lays out that many extra items on each side.
        setItemViewCacheSize(items * 2);
    }

    public void setItemTransitionTimeMillis(int millis) {
        itemTransitionTimeMillis = millis;
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        itemTransformer = transformer;
        applyTransformer();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public ViewHolder getViewHolder(int position) {
        View view = getLayoutManager() != null ? getLayoutManager().findViewByPosition(position) : null;
        return view != null ? getChildViewHolder(view) : null;
    }

    public void addOnItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        itemChangedListeners.add(listener);
    }

    public void removeItemChangedListener(OnItemChangedListener<ViewHolder> listener) {
        itemChangedListeners.remove(listener);
    }

    public void addScrollListener(ScrollListener<ViewHolder> listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(ScrollListener<ViewHolder> listener) {
        scrollListeners.remove(listener);
    }

    private int centre() {
        return getWidth() / 2;
    }

    /** Offset of a child from the centre, in item widths. */
    private float positionOf(View child) {
        int childCentre = (child.getLeft() + child.getRight()) / 2;
        int width = Math.max(1, child.getWidth());
        return (childCentre - centre()) / (float) width;
    }

    private void applyTransformer() {
        if (itemTransformer == null) return;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            itemTransformer.transformItem(child, positionOf(child));
        }
    }

    private void updateCurrentItem() {
        if (getLayoutManager() == null) return;
        View snapped = snapHelper.findSnapView(getLayoutManager());
        if (snapped == null) return;
        int position = getChildAdapterPosition(snapped);
        if (position != NO_POSITION && position != currentItem) {
            currentItem = position;
            ViewHolder holder = getChildViewHolder(snapped);
            for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(itemChangedListeners)) {
                listener.onCurrentItemChanged(holder, position);
            }
        }
    }

    private void onItemsScrolled() {
        applyTransformer();
        if (scrollListeners.isEmpty() || currentItem == NO_POSITION) return;
        ViewHolder current = getViewHolder(currentItem);
        if (current == null) return;
        float offset = -positionOf(current.itemView);
        int newPosition = offset > 0 ? currentItem + 1 : offset < 0 ? currentItem - 1 : currentItem;
        ViewHolder newHolder = getViewHolder(newPosition);
        float scrollPosition = Math.max(-1f, Math.min(1f, offset));
        for (ScrollListener<ViewHolder> listener : new ArrayList<>(scrollListeners)) {
            listener.onScroll(scrollPosition, currentItem, newPosition, current, newHolder);
        }
    }
}
