/*
 * Frame layout whose measuring and layout are first offered to an AspectHelper. Each onMeasure and
 * onLayout asks the helper, then runs the FrameLayout implementation with the helper's result, or
 * with the original arguments when the helper returns null. The two aspect-ratio setters only
 * forward to the helper.
 */
package com.talnemex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {

    private final AspectHelper aspectHelper;

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        // The two-argument form used for inflation delegates with a default style attribute of 0.
        this(context, attrs, 0);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The helper receives this view and the XML attributes, so it can read its settings when
        // the view is inflated.
        aspectHelper = new AspectHelper(this, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // A null result means the default layout applies
        final AspectHelper.LayoutBounds bounds = aspectHelper.computeLayout(changed, left, top, right, bottom);
        if (bounds == null) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            // The helper's bounds replace the edges the parent assigned.
            super.onLayout(changed, bounds.getLeft(), bounds.getTop(), bounds.getRight(), bounds.getBottom());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A null result means the given measure specs apply unchanged
        final AspectHelper.MeasuredSize measuredSize = aspectHelper.computeMeasure(widthMeasureSpec, heightMeasureSpec);
        if (measuredSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The helper's adjusted specs are passed to the FrameLayout implementation, which then
            // measures the children against them.
            super.onMeasure(measuredSize.getWidthMeasureSpec(), measuredSize.getHeightMeasureSpec());
        }
    }

    public void setAspectRatio(float aspectRatio) {
        aspectHelper.setAspectRatio(aspectRatio);
    }

    public void setMaxAspectRatio(float maxAspectRatio) {
        aspectHelper.setMaxAspectRatio(maxAspectRatio);
    }
}
