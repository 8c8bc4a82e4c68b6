/*
 * Implements a CoordinatorLayout child that the user drags between an expanded position at the top
 * and a minimized rest spot at the bottom-right of the parent. From that spot it can be swiped
 * sideways off screen to hide, or tapped to expand again. MinimizableBehavior hands touches to a
 * ViewDragHelper created on the parent, and its DragCallback calls back into the clamp, capture
 * and release methods here. Every position change runs updateLayoutPosition and updateScale, which
 * shrink the view by scaling or, on the legacy path, by real layout params; onLayout recomputes
 * the rest geometry from the parent's size. Settles are driven by posted runnables that end in
 * setState, which notifies the listener, while TopBehavior and BottomBehavior let sibling views
 * fade, move and hide along with it.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.talnemex.smartphone.R;
import com.talnemex.utils.DebugLog;

/**
 * The default behavior makes any CoordinatorLayout parent route touch interception and touch
 * events through MinimizableBehavior without extra configuration. Positions are in parent
 * coordinates: expandedTop and collapsedTop bound the vertical drag, and expandedLeft plus
 * horizontalOffset gives the left edge at the minimized rest spot.
 */
@CoordinatorLayout.DefaultBehavior(MinimizableLayout.MinimizableBehavior.class)
public class MinimizableLayout extends AspectFrameLayout {
    /**
     * Values passed to OnStateChangedListener and stored in SavedState; STATE_DRAGGING also covers
     * settling animations, because any non-idle ViewDragHelper state maps to it.
     */
    public static final int STATE_MINIMIZED = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_EXPANDED = 2;
    public static final int STATE_HIDDEN = 3;
    /**
     * Axis lock for the current gesture, set by clampHorizontal or clampVertical once accumulated
     * movement passes a threshold.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_HORIZONTAL = 1;
    private static final int DRAG_VERTICAL = 2;
    /**
     * Created lazily on the parent, since the constructor has no parent yet; it stays null until a
     * touch is intercepted or expand or minimize runs.
     */
    private ViewDragHelper dragHelper;
    private int state = STATE_MINIMIZED;
    /**
     * Mirrors whether children are currently set VISIBLE; dispatchDraw skips drawing children
     * while this is false.
     */
    private boolean childrenVisible = true;
    /**
     * Width divided by height; used for minimizedHeight and for the full-size height while
     * resizing.
     */
    private float aspectRatio;
    private int minimizedWidth;
    private int minimizedHeight;
    private int margin;
    /**
     * Extra shift of the minimized left edge, set by onSlide: zero or positive in left-to-right
     * layouts, zero or negative in right-to-left.
     */
    private int horizontalOffset;
    /**
     * Offset last applied by updateLayoutPosition, so the view is repositioned once more after the
     * offset returns to zero.
     */
    private int lastHorizontalOffset;
    private int parentWidth;
    private int parentHeight;
    /**
     * Left edge at the minimized rest spot without horizontalOffset: parentWidth - minimizedWidth
     * - margin, recomputed in onLayout.
     */
    private int expandedLeft;
    /**
     * Top edge at the minimized rest spot and the lower bound of vertical dragging.
     */
    private int collapsedTop;
    private int expandedTop;
    /**
     * Movement summed since capture while no axis is locked; reset in onDragCaptured.
     */
    private int horizontalDragDistance = 0;
    private int verticalDragDistance = 0;
    private int dragDirection = DRAG_NONE;
    private OnStateChangedListener onStateChangedListener;
    /**
     * Ratio of minimizedWidth to the current width, which is the scale reached at full vertical
     * progress.
     */
    private float minimizedScale;
    /**
     * Set for a gesture that starts outside the view or while touch is off, so the rest of that
     * gesture is not handled; cleared on up or cancel.
     */
    private boolean ignoreTouch;
    /**
     * Starts false, so no touch is handled until setTouchEnabled or onSlide turns it on.
     */
    private boolean touchEnabled;
    private boolean forceDisableResizeAnimations = false;
    private boolean configurationChanged = false;
    /**
     * Vertical progress cached by updateLayoutPosition, 0 at expandedTop and 1 at collapsedTop;
     * onDragStateChanged reads it to choose the final state.
     */
    private float dragProgress;
    /**
     * Which layout-param shape is in use; RESIZING marks an applied setLayoutParams whose outcome
     * onLayout resolves.
     */
    private ResizeState resizeState = ResizeState.MAXIMIZED;
    /**
     * The settle that follows a drag release; non-null only while it runs, and cleared when it
     * finishes or is cancelled.
     */
    private SettleRunnable settleRunnable;
    private float downX;
    private float downY;
    /**
     * Drives a settle started by expand or minimize, reposting itself on each message loop pass
     * until ViewDragHelper reports the slide finished.
     */
    private Runnable continueSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (dragHelper.continueSettling(true))
                post(this);
        }
    };
    /**
     * Whether ViewDragHelper has taken the current gesture; once true, handleTouchEvent keeps
     * feeding it events.
     */
    private boolean dragCaptured;
    /**
     * True from minimize() until STATE_MINIMIZED is reached; while set, setState ignores
     * STATE_EXPANDED, and onConfigurationChanged reruns minimize.
     */
    private boolean minimizing;
    /**
     * Whether the latest settle targets the minimized rest spot; onLayout uses it to restart
     * minimize if that spot moves mid-settle.
     */
    private boolean atRestPosition;
    /**
     * Coalesced refresh posted by scheduleUpdate; it does nothing if the view stopped being
     * visible before it ran.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (getVisibility() == VISIBLE) {
                updateChildrenVisibility();
                updateScale();
                updateLayoutPosition();
            }
        }
    };

    public MinimizableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MinimizableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    /**
     * A sensitivity of .5 makes ViewDragHelper's touch slop twice its default, so a finger must
     * move farther before a drag starts.
     */
    private void ensureDragHelper(ViewGroup parent) {
        if (dragHelper == null)
            dragHelper = ViewDragHelper.create(parent, .5f, new DragCallback(this));
    }

    private void readAttributes(AttributeSet attrs) {
        // The aspect ratio is read first because minimizedHeight is derived from it; for example,
        // a minimizedWidth of 320 px with a ratio of 1.6 gives 200 px. Each TypedArray is recycled
        // in its own finally block.
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MinimizableLayout);
        TypedArray b = getContext().obtainStyledAttributes(attrs, R.styleable.AspectFrameLayout);
        try {
            aspectRatio = b.getFloat(R.styleable.AspectFrameLayout_aspectRatio, 0);
        } finally {
            b.recycle();
        }
        try {
            minimizedWidth = a.getDimensionPixelSize(R.styleable.MinimizableLayout_minimizedWidth, 0);
            minimizedHeight = (int) (minimizedWidth / aspectRatio);
            margin = a.getDimensionPixelSize(R.styleable.MinimizableLayout_minimizedMargin, 0);
        } finally {
            a.recycle();
        }
    }

    /**
     * Decides only at collapsedTop; a release anywhere else never hides. At that top, a horizontal
     * fling faster than 1500 px/s, or a shift from the rest left of at least half the width,
     * returns true, and onDragReleased then slides the view off screen and hides it. Example:
     * width 300, rest left 500 and current left 650 give 150 >= 150, so true.
     */
    private boolean shouldMinimizeOnRelease(float xvel) {
        boolean result;
        if (getTop() == collapsedTop) {

            if (Math.abs(xvel) > 1500)
                result = true;
            else {
                result = Math.abs(getLeft() - expandedLeft - horizontalOffset) >= Math.round(getWidth() * .5f);
            }
        } else
            result = false;
        return result;
    }

    private int getHorizontalDragRange() {
        return getWidth();
    }

    /**
     * Maps the top edge onto 0..1 between expandedTop and collapsedTop, clamped at both ends.
     * Example: expandedTop 100, collapsedTop 1500 and top 800 give 700 / 1400 = 0.5.
     */
    private float getVerticalDragProgress() {
        float result = (getTop() - expandedTop) / (float) getVerticalDragRange();
        if (result < 0) result = 0;
        else if (result > 1)
            result = 1;
        return result;
    }

    private int getVerticalDragRange() {
        return collapsedTop - expandedTop;
    }

    private void setChildesVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * Tap tolerance: movement under 10 px on an axis still counts as a tap.
     */
    private boolean isNearZero(float value) {
        return Math.abs(value) < 10;
    }

    /**
     * STATE_EXPANDED is dropped while minimizing, and a repeated state is ignored, so the listener
     * hears only real changes. Entering expanded resets the margins; entering minimized ends the
     * minimizing phase and re-syncs position. The listener is told before children visibility is
     * refreshed.
     */
    private void setState(int state) {
        if (!minimizing || state != STATE_EXPANDED) {
            if (this.state != state) {
                DebugLog.e(this, "setState: ", state);
                this.state = state;
                if (state == STATE_EXPANDED)
                    cleanPosition();
                else if (state == STATE_MINIMIZED) {
                    minimizing = false;
                    updateLayoutPosition();
                }
                notifyStateChanged();
                updateChildrenVisibility();

            }
        }
    }

    private void notifyStateChanged() {
        if (onStateChangedListener != null)
            onStateChangedListener.onStateChanged(state);
    }

    /**
     * On up, a minimized view expands if the pointer moved under 10 px on both axes since down.
     */
    private void handleTap(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (isMinimized() && isNearZero(downX - event.getX()) && isNearZero(downY - event.getY())) {
                    expand();
                }
                break;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Called by ViewDragHelper for each proposed left. Until an axis locks, dx is summed, and 20
     * px in total locks horizontal; short-circuit evaluation stops the summing once any lock is
     * set. A horizontal lock clamps left to expandedLeft - parentWidth .. parentWidth. Otherwise
     * left follows vertical progress, for example expandedLeft 744 at progress 0.5 with no offset
     * gives 372.
     */
    private int clampHorizontal(int left, int dx) {
        if (dragDirection == DRAG_NONE && Math.abs(horizontalDragDistance += dx) >= 20)
            dragDirection = DRAG_HORIZONTAL;
        if (dragDirection == DRAG_HORIZONTAL) {
            return clamp(expandedLeft - parentWidth, left, parentWidth);
        } else {
            return (int) (expandedLeft * getVerticalDragProgress() + horizontalOffset);
        }
    }

    /**
     * Uses the same lock scheme with a 15 px threshold; a vertical lock clamps top to
     * expandedTop..collapsedTop, and otherwise top stays put, so a horizontal swipe never moves
     * the view vertically.
     */
    @SuppressWarnings("ConstantConditions")
    private int clampVertical(int top, int dy) {
        if (dragDirection == DRAG_NONE && Math.abs(verticalDragDistance += dy) >= 15)
            dragDirection = DRAG_VERTICAL;
        if (dragDirection == DRAG_VERTICAL) {
            return clamp(expandedTop, top, collapsedTop);
        } else {
            return getTop();
        }
    }

    /**
     * The state is set first so the listener sees hidden; then any drag is stopped before margins
     * and scale return to their expanded values, ready for the next show.
     */
    private void hide() {
        setState(STATE_HIDDEN);
        if (dragHelper != null)
            dragHelper.abort();
        cleanPosition();
        resetScale();
    }

    // mainly for using with custom bars overlapping
    public void setMaximizedTop(int top) {
        // Unchanged values are a no-op, which matters because TopBehavior calls this on every
        // dependency change. An expanded view moves straight to the new top; otherwise position is
        // recomputed against the new range.
        if (expandedTop != top) {
            expandedTop = top;
            if (isExpanded())
                cleanPosition();
            else
                updateLayoutPosition();
        }
    }

    /**
     * Edits the existing params in place to the expanded spot, full width with the top at
     * expandedTop, and zeroes progress; setLayoutParams is not called here.
     */
    private void cleanPosition() {
        DebugLog.d(this, "cleanPosition");
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = expandedTop;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        dragProgress = 0;
        updateChildrenVisibility();
    }

    private void resetScale() {
        setScaleX(1);
        setScaleY(1);
    }

    /**
     * Idle at progress exactly 0 or exactly 1 gives expanded or minimized; idle at any other
     * progress leaves the state unchanged.
     */
    private void onDragStateChanged(int state) {
        DebugLog.e(this, "onDragStateChanged: ", state);
        if (state != ViewDragHelper.STATE_IDLE) {
            setState(STATE_DRAGGING);
        } else if (dragProgress == 0) {
            setState(STATE_EXPANDED);
        } else if (dragProgress == 1) {
            setState(STATE_MINIMIZED);
        }
    }

    /**
     * A gesture that starts away from collapsedTop is locked vertical at once, so horizontal
     * swipes only start from the minimized row.
     */
    private void onDragCaptured() {
        horizontalDragDistance = 0;
        verticalDragDistance = 0;
        dragDirection = getTop() == collapsedTop ? DRAG_NONE : DRAG_VERTICAL;
    }

    /**
     * Chooses where the view settles after a release and whether it is hidden afterwards. A hide
     * only starts at collapsedTop; there the vertical position stays put and the view goes to
     * -width or parentWidth, depending on which side of the rest left it sits.
     */
    private void onDragReleased(float xvel, float yvel) {
        DebugLog.e(this, "onViewDragReleased: ", xvel, "x", yvel);
        int finalHorizontal = 0;
        int finalVertical;

        final int width = getWidth();
        int currentTop = getTop();

        boolean shouldHide = false;

        float absVelx = Math.abs(xvel);
        float absVelY = Math.abs(yvel);
        if (shouldMinimizeOnRelease(xvel)) {
            finalHorizontal = getLeft() < expandedLeft ? -width : parentWidth;
            shouldHide = true;
        }
        if (currentTop != collapsedTop) {
            // A vertical fling over 1000 px/s that is at least as fast as the horizontal one
            // decides by direction. Otherwise the view goes up if its top is at or above half of
            // collapsedTop. Example: collapsedTop 1400, top 600 and a slow release give 600 <=
            // 700, so expandedTop.
            if (absVelY > 1000 && absVelx <= absVelY) {
                if (yvel > 0)
                    finalVertical = collapsedTop;
                else
                    finalVertical = expandedTop;
            } else {
                if (currentTop <= collapsedTop / 2)
                    finalVertical = expandedTop;
                else
                    finalVertical = collapsedTop;
            }
        } else
            finalVertical = collapsedTop;
        // Without a hide, a target at collapsedTop uses the rest left including horizontalOffset,
        // while an expanded target keeps left 0.
        if (finalHorizontal == 0 && finalVertical == collapsedTop)
            finalHorizontal = expandedLeft + horizontalOffset;
        atRestPosition = finalHorizontal == expandedLeft + horizontalOffset && finalVertical == collapsedTop;

        // If ViewDragHelper starts settling, SettleRunnable drives it on each animation frame and
        // hides at the end; if there is nothing to animate, a hide happens at once.
        if (dragHelper != null && dragHelper.settleCapturedViewAt(finalHorizontal, finalVertical)) {
            settleRunnable = new SettleRunnable(shouldHide);
            ViewCompat.postOnAnimation(this, settleRunnable);
        } else if (shouldHide) {
            hide();
        }
    }

    /**
     * Down and move events re-check touchEnabled, visibility and the hit test; up and cancel only
     * clear a pending ignore. Returning true while minimized claims every gesture inside the view,
     * so taps reach handleTouchEvent even when no drag starts.
     */
    private boolean interceptTouchEvent(CoordinatorLayout parent, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (ignoreTouch) {
                    ignoreTouch = false;
                    return false;
                }
                break;
            default:
                ignoreTouch = !touchEnabled || !isVisible() || !isPointInsideView((int) event.getX(), (int) event.getY());
                break;
        }
        if (ignoreTouch) {
            return false;
        }
        ensureDragHelper(parent);
        dragCaptured = dragHelper != null && dragHelper.shouldInterceptTouchEvent(event);
        return dragCaptured || isMinimized();
    }

    /**
     * Event coordinates are relative to the parent, so the parent's screen origin is added before
     * comparing with this view's screen rectangle, which uses the unscaled width and height.
     */
    private boolean isPointInsideView(int touchX, int touchY) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int[] parentLocation = new int[2];
        ((View) getParent()).getLocationOnScreen(parentLocation);
        int x = parentLocation[0] + touchX;
        int y = parentLocation[1] + touchY;

        int left = location[0];
        int top = location[1];
        return x >= left && x < left + getWidth() && y >= top && y < top + getHeight();

    }

    /**
     * Removing first keeps at most one refresh pending, however often this is called.
     */
    private void scheduleUpdate() {
        removeCallbacks(updateRunnable);
        if (getVisibility() == VISIBLE)
            post(updateRunnable);
    }

    /**
     * Below API 24, or when forced, the minimized view is laid out at its real small size instead
     * of full size scaled down.
     */
    private boolean shouldUseLegacyLayout() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N || forceDisableResizeAnimations;
    }

    /**
     * Only the legacy path hides children, and only mid-drag before progress reaches 1; children
     * switch to GONE and a layout is requested once per change.
     */
    private void updateChildrenVisibility() {
        boolean newChildrenVisible = true;
        if (shouldUseLegacyLayout() && state == STATE_DRAGGING) {
            if (dragProgress != 1)
                newChildrenVisible = false;
        }
        if (childrenVisible != newChildrenVisible) {
            childrenVisible = newChildrenVisible;
            setChildesVisibility(childrenVisible ? VISIBLE : GONE);
            if (!isLayoutRequested()) {
                requestLayout();
            }
        }
    }

    private void updateLayoutPosition() {
        // The horizontal step is skipped only when resting at collapsedTop with zero offset both
        // now and last time.
        dragProgress = getVerticalDragProgress();
        if (getTop() != collapsedTop || horizontalOffset != 0 || lastHorizontalOffset != horizontalOffset) {
            // Example: progress 0.25, expandedLeft 744 and no offset give left 186. The right edge
            // spans the full parent width, except on the legacy path at rest.
            int left = (int) (dragProgress * expandedLeft + horizontalOffset);
            lastHorizontalOffset = horizontalOffset;
            setLeft(left);
            if (getTop() == collapsedTop && shouldUseLegacyLayout())
                setRight(left + minimizedWidth);
            else
                setRight(left + parentWidth);
        }

        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // Legacy sizing applies only when resting at collapsedTop.
        boolean useLegacy = shouldUseLegacyLayout() && (getTop() == collapsedTop);

        // Coming from the small legacy shape, staying legacy only updates margins. Otherwise the
        // frame grows back to full width with height parentWidth / aspectRatio (1080 / 1.6 = 675),
        // and MATCH_PARENT/WRAP_CONTENT params are applied, leaving RESIZING until onLayout.
        if (resizeState == ResizeState.MINIMIZED) {
            if (useLegacy) {
                params.leftMargin = getLeft();
                params.topMargin = getTop();
                params.rightMargin = parentWidth - params.leftMargin - minimizedWidth;
                params.bottomMargin = 0;
            } else {
                int parentBottom = (int) (getTop() + parentWidth / aspectRatio);
                setBottom(parentBottom);
                setRight(getLeft() + parentWidth);
                params.leftMargin = getLeft();
                params.topMargin = getTop();
                params.rightMargin = parentWidth - getRight();
                params.bottomMargin = parentHeight - getBottom();
                params.width = LayoutParams.MATCH_PARENT;
                params.height = LayoutParams.WRAP_CONTENT;
                resizeState = ResizeState.RESIZING;
                setLayoutParams(params);
            }
        } else if (resizeState == ResizeState.MAXIMIZED) {
            // Coming from the full shape, reaching rest on the legacy path swaps to minimizedWidth
            // by minimizedHeight params and enters RESIZING. Otherwise margins mirror the current
            // frame, with a layout request only when the previous top margin was 0.
            if (useLegacy) {
                params.leftMargin = getLeft();
                params.topMargin = getTop();
                params.rightMargin = parentWidth - params.leftMargin - minimizedWidth;
                params.bottomMargin = 0;
                params.width = minimizedWidth;
                params.height = minimizedHeight;
                resizeState = ResizeState.RESIZING;
                setLayoutParams(params);
            } else {
                int oldTopMargin = params.topMargin;
                params.leftMargin = getLeft();
                params.topMargin = getTop();
                params.rightMargin = parentWidth - getRight();
                params.bottomMargin = parentHeight - getBottom();
                if (oldTopMargin == 0) {
                    requestLayout();
                }
            }
        }
        updateChildrenVisibility();
    }

    /**
     * In the small legacy shape the view has its real size, so no scale applies. Otherwise the
     * scale runs from 1 at expandedTop to minimizedScale at collapsedTop about the top-left
     * corner; for example, 0.3 at progress 0.5 gives 0.65.
     */
    private void updateScale() {
        if (resizeState == ResizeState.MINIMIZED) {
            resetScale();
        } else {
            // smoothly change scale in dragging
            float scale = 1 - (1 - minimizedScale) * getVerticalDragProgress();
            setPivotX(0);
            setPivotY(0);
            setScaleX(scale);
            setScaleY(scale);

        }
    }

    public boolean isHidden() {
        return state == STATE_HIDDEN;
    }

    public boolean isDragging() {
        return state == STATE_DRAGGING;
    }

    public boolean isExpanded() {
        return state == STATE_EXPANDED;
    }

    public boolean isMinimized() {
        return state == STATE_MINIMIZED;
    }

    /**
     * A running release settle is cancelled first, which also undoes a pending hide, and expand is
     * retried on a later message loop pass.
     */
    public void expand() {
        if (settleRunnable != null) {
            settleRunnable.cancel();
            settleRunnable = null;
            post(new Runnable() {
                @Override
                public void run() {
                    expand();
                }
            });
        } else {
            // Slides to left 0 and expandedTop; when nothing animates (not visible, or already
            // there) the state is set directly. Dependents are told in both cases, and the parent
            // must be a CoordinatorLayout, as the cast requires.
            minimizing = false;
            ensureDragHelper((ViewGroup) getParent());
            if (isVisible() && settleTo(0, expandedTop))
                post(continueSettleRunnable);
            else
                setState(STATE_EXPANDED);
            ((CoordinatorLayout) getParent()).dispatchDependentViewsChanged(this);
        }
    }

    /**
     * The rest check compares with expandedLeft without horizontalOffset.
     */
    private boolean settleTo(int finalLeft, int finalTop) {
        atRestPosition = finalLeft == expandedLeft && finalTop == collapsedTop;
        return dragHelper != null && dragHelper.smoothSlideViewTo(this, finalLeft, finalTop);
    }

    private boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Unlike expand, this does not retry after cancelling. It targets expandedLeft without
     * horizontalOffset, and minimizing stays true until STATE_MINIMIZED is reached.
     */
    public void minimize() {
        if (settleRunnable != null)
            settleRunnable.cancel();
        minimizing = true;
        ensureDragHelper(((ViewGroup) getParent()));
        if (isVisible() && settleTo(expandedLeft, collapsedTop))
            post(continueSettleRunnable);
        else
            setState(STATE_MINIMIZED);
    }

    /**
     * Only one listener is kept; passing null removes it.
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        if (onStateChangedListener != listener) {
            onStateChangedListener = listener;
        }
    }

    /**
     * Dependent behaviors react to visibility, so CoordinatorLayout reruns them only when the
     * value actually changes.
     */
    @Override
    public void setVisibility(int visibility) {
        int currentVisibility = getVisibility();
        super.setVisibility(visibility);
        if (currentVisibility != visibility)
            ((CoordinatorLayout) getParent()).dispatchDependentViewsChanged(this);
    }


    /**
     * Touch is enabled only while slideOffset is at most 0.1, and an expanded view is minimized.
     * Left-to-right example: width 1080, slideX 300, margin 16 and expandedLeft 744 give 1080 -
     * 300 + 16 - 744 = 52 px; negative results clamp to 0, and in right-to-left layouts the value
     * clamps to 0 or below.
     */
    public void onSlide(float slideOffset, float slideX, int width) {
        setTouchEnabled(slideOffset <= .1f);
        if (!isHidden() && getVisibility() != GONE) {
            if (isExpanded()) {
                minimize();
            }
            int horizontalOffset = 0;
            if (isRtl()) {
                horizontalOffset = (int) (slideX - expandedLeft - minimizedWidth - margin);
                if (horizontalOffset > 0)
                    horizontalOffset = 0;
            } else {
                horizontalOffset = (int) (width - Math.abs(slideX) + margin - expandedLeft);
                if (horizontalOffset < 0)
                    horizontalOffset = 0;
            }
            if (this.horizontalOffset != horizontalOffset) {
                this.horizontalOffset = horizontalOffset;
                // Only a view already minimized is moved here; otherwise updateLayoutPosition
                // picks up the new offset on its next run.
                if (isMinimized()) {
                    int left = expandedLeft + this.horizontalOffset;
                    setLeft(left);
                    if (shouldUseLegacyLayout())
                        setRight(left + minimizedWidth);
                    else
                        setRight(left + parentWidth);
                }
            }
        }
    }

    /**
     * Layout direction is consulted only on API levels above JELLY_BEAN_MR1; below that, layouts
     * count as left-to-right.
     */
    private boolean isRtl() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1 && getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Advances a settle whenever the view is redrawn, alongside the posted runnables that also
     * call continueSettling.
     */
    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Children are not drawn while childrenVisible is false; only the view's own drawing remains.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (childrenVisible)
            super.dispatchDraw(canvas);
    }

    public int getState() {
        return state;
    }

    /**
     * The flag makes the next onLayout skip the minimized snap and abort any drag. A pending
     * minimize is rerun after this pass so it targets the new rest spot.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanged = true;
        cleanPosition();
        if (minimizing) {
            post(new Runnable() {
                @Override
                public void run() {
                    minimize();
                }
            });
        }
    }

    /**
     * Example: a parent of 1080 x 1920, a minimized size of 320 x 200 and margin 16 give
     * expandedLeft 744 and collapsedTop 1704.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        DebugLog.e(this, "onLayout: ", l, ", ", t, ", ", r, ", ", b);

        View parent = (View) getParent();
        int height = getHeight();
        int width = getWidth();
        int currentExpandedLeft = expandedLeft;
        int currentCollapsedTop = collapsedTop;

        parentHeight = parent.getHeight();
        parentWidth = parent.getWidth();
        expandedLeft = parentWidth - minimizedWidth - margin;
        collapsedTop = parentHeight - minimizedHeight - margin;
        // A width of 1080 gives 320 / 1080, about 0.296; before the first measured layout the
        // width is 0 and the scale falls back to 1.
        minimizedScale = width != 0 ? minimizedWidth / (float) width : 1;
        // A pending resize resolves by where the view now sits.
        if (resizeState == ResizeState.RESIZING) {
            resizeState = getTop() >= collapsedTop ? ResizeState.MINIMIZED : ResizeState.MAXIMIZED;
        }
        // A minimized view that is not at collapsedTop is snapped there, keeping its horizontal
        // offset.
        if (!configurationChanged && state == STATE_MINIMIZED) {
            if (collapsedTop != getTop()) {
                setTop(collapsedTop);
                setLeft(expandedLeft + horizontalOffset);
                if (shouldUseLegacyLayout())
                    setRight(expandedLeft + horizontalOffset + minimizedWidth);
                else
                    setRight(expandedLeft + horizontalOffset + parentWidth);
            }
        }
        if (isExpanded()) {
            cleanPosition();
        } else {
            updateLayoutPosition();
        }
        updateScale();
        // After a configuration change, a minimized view away from the rest top is laid out at
        // expandedLeft with its current size. Otherwise, if a settle heads for the rest spot and
        // that spot moved, minimize restarts; else a minimized view whose bottom lies above
        // collapsedTop is laid out at rest.
        if (configurationChanged) {
            if (dragHelper != null) {
                dragHelper.abort();
            }
            configurationChanged = false;
            if (state == STATE_MINIMIZED && collapsedTop != getTop()) {
                layout(expandedLeft, collapsedTop, expandedLeft + width, collapsedTop + height);
            }
        } else if (dragHelper != null && dragHelper.getViewDragState() == ViewDragHelper.STATE_SETTLING && atRestPosition && (currentExpandedLeft != expandedLeft || currentCollapsedTop != collapsedTop)) {
            minimize();
        } else if (b < collapsedTop && state == STATE_MINIMIZED) {
            layout(expandedLeft, collapsedTop, expandedLeft + width, collapsedTop + height);
        }
    }

    /**
     * Visibility is restored before state; setState also runs its side effects and notifies the
     * listener.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        setVisibility(savedState.visibility);
        setState(savedState.state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only visibility and state are saved; positions are recomputed in onLayout.
        SavedState savedState = new SavedState(super.onSaveInstanceState());
        savedState.visibility = getVisibility();
        savedState.state = getState();
        return savedState;
    }

    /**
     * The new layout mode takes effect on the next posted refresh.
     */
    public void setForceDisableResizeAnimations(boolean value) {
        forceDisableResizeAnimations = value;
        scheduleUpdate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    /**
     * Only the layout itself can be captured, since the helper is created on its parent. The
     * ranges returned here let ViewDragHelper accept drags on each axis and size its settle
     * durations.
     */
    private static final class DragCallback extends ViewDragHelper.Callback {
        private final MinimizableLayout minimizableLayout;

        private DragCallback(MinimizableLayout minimizableLayout) {
            this.minimizableLayout = minimizableLayout;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == minimizableLayout;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return minimizableLayout.clampHorizontal(left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return minimizableLayout.clampVertical(top, dy);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return minimizableLayout.getVerticalDragRange();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return minimizableLayout.getHorizontalDragRange();
        }

        /**
         * Every position change, whether from a finger or a settle, re-syncs layout params and
         * scale.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            minimizableLayout.refreshLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            minimizableLayout.onDragReleased(xvel, yvel);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            minimizableLayout.onDragStateChanged(state);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            minimizableLayout.onDragCaptured();
        }
    }

    private void refreshLayout() {
        updateLayoutPosition();
        updateScale();
    }

    private enum ResizeState {
        MAXIMIZED, RESIZING, MINIMIZED
    }

    /**
     * When the settle ends, it either hides the view or reports idle, so the final state is chosen
     * from dragProgress.
     */
    private final class SettleRunnable implements Runnable {
        private boolean canceled = false;
        private final boolean minimizeWhenDone;

        private SettleRunnable(boolean minimizeWhenDone) {
            this.minimizeWhenDone = minimizeWhenDone;
        }

        @Override
        public void run() {
            if (canceled) return;
            if (dragHelper != null && dragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(MinimizableLayout.this, this);
            } else {
                settleRunnable = null;
                if (minimizeWhenDone)
                    hide();
                else
                    onDragStateChanged(ViewDragHelper.STATE_IDLE);
            }
        }

        /**
         * Stops the animation where it is; for a pending hide it also restores the expanded
         * margins and resets scale, so the view does not stay off screen.
         */
        public void cancel() {
            settleRunnable = null;
            canceled = true;
            if (dragHelper != null)
                dragHelper.abort();
            if (minimizeWhenDone) {
                cleanPosition();
                resetScale();
            }
        }
    }

    public static final class MinimizableBehavior extends CoordinatorLayout.Behavior<MinimizableLayout> {
        public MinimizableBehavior() {
        }

        /**
         * Any Throwable from the gesture code is logged and treated as not intercepted, so it
         * never escapes the parent's touch dispatch.
         */
        @Override
        public boolean onInterceptTouchEvent(CoordinatorLayout parent, MinimizableLayout child, MotionEvent ev) {
            try {
                return child.interceptTouchEvent(parent, ev);
            } catch (Throwable e) {
                DebugLog.logException(this, e);
                return false;
            }
        }

        @Override
        public boolean onTouchEvent(CoordinatorLayout parent, MinimizableLayout child, MotionEvent ev) {
            return child.handleTouchEvent(ev);
        }
    }

    /**
     * Parcel order must match in both directions: visibility, then state.
     */
    public static final class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public MinimizableLayout.SavedState createFromParcel(Parcel in) {
                return new MinimizableLayout.SavedState(in);
            }

            @Override
            public MinimizableLayout.SavedState[] newArray(int size) {
                return new MinimizableLayout.SavedState[size];
            }
        };
        private int visibility;
        private int state;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(visibility);
            dest.writeInt(state);
        }

        private SavedState(Parcel in) {
            super(in);
            visibility = in.readInt();
            state = in.readInt();
        }
    }

    /**
     * Once the helper exists, every event of a gesture that is not ignored is consumed.
     * ViewDragHelper is asked to capture until it does and then gets every event, while taps are
     * checked in parallel.
     */
    private boolean handleTouchEvent(MotionEvent event) {
        if (dragHelper != null && !ignoreTouch) {
            if (!dragCaptured)
                dragCaptured = dragHelper.shouldInterceptTouchEvent(event);
            if (dragCaptured)
                dragHelper.processTouchEvent(event);
            handleTap(event);
            return true;
        } else
            return false;
    }

    /**
     * Any MinimizableLayout in the same CoordinatorLayout is a dependency; the latest pair is
     * cached so setFullScreen can reapply without a new dependency change.
     */
    public static abstract class DependentViewBehavior extends CoordinatorLayout.Behavior<View> {
        protected MinimizableLayout minimizableLayout;
        protected View dependentView;
        protected boolean fullScreen;

        public DependentViewBehavior() {

        }

        public DependentViewBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setFullScreen(boolean fullScreen) {
            if (this.fullScreen != fullScreen) {
                this.fullScreen = fullScreen;
                updateDependent();
            }
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
            return dependency instanceof MinimizableLayout;
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
            minimizableLayout = (MinimizableLayout) dependency;
            dependentView = child;
            return updateDependent();
        }

        /**
         * Applies the layout's current state to the dependent view; the result becomes
         * onDependentViewChanged's return value.
         */
        protected abstract boolean updateDependent();
    }

    public static final class TopBehavior extends DependentViewBehavior {
        public TopBehavior() {

        }

        public TopBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * The bar's height becomes the expanded top, or 0 in full screen. The bar fades from alpha
         * 1 when expanded to 0 at collapsedTop (progress 0.25 gives 0.75), and becomes INVISIBLE,
         * keeping its space, when minimized, hidden or not visible.
         */
        @Override
        protected boolean updateDependent() {
            if (minimizableLayout != null && dependentView != null) {
                if (fullScreen)
                    minimizableLayout.setMaximizedTop(0);
                else
                    minimizableLayout.setMaximizedTop(dependentView.getHeight());
                if (minimizableLayout.isVisible() && !minimizableLayout.isMinimized() && !minimizableLayout.isHidden()) {
                    dependentView.setVisibility(View.VISIBLE);
                    minimizableLayout.getBottom();
                    dependentView.setAlpha(1 - minimizableLayout.getVerticalDragProgress());
                } else {
                    if (dependentView.getVisibility() != View.INVISIBLE) {
                        dependentView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return false;
        }
    }

    public static final class BottomBehavior extends DependentViewBehavior {
        public BottomBehavior() {

        }

        public BottomBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);

        }

        /**
         * The dependent view's top follows the layout's bottom edge, capped at its own bottom so
         * the top never passes the bottom. It fades like TopBehavior and becomes GONE in full
         * screen or when the layout is minimized, hidden or not visible.
         */
        @Override
        protected boolean updateDependent() {
            if (minimizableLayout != null && dependentView != null) {
                if (minimizableLayout.isVisible() && !minimizableLayout.isMinimized() && !minimizableLayout.isHidden() && !fullScreen) {
                    dependentView.setVisibility(View.VISIBLE);
                    int top = minimizableLayout.getBottom();
                    dependentView.setAlpha(1 - minimizableLayout.getVerticalDragProgress());
                    if (top > dependentView.getBottom()) {
                        top = dependentView.getBottom();
                    }
                    dependentView.setTop(top);
                    ((MarginLayoutParams)dependentView.getLayoutParams()).topMargin = top;
                } else {
                    if (dependentView.getVisibility() != View.GONE) {
                        dependentView.setVisibility(View.GONE);
                    }
                }
            }

            return false;
        }
    }
}
