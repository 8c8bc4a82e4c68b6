/*
 * A ViewPager that asks rightSwipeHandler before handling any touch that has moved left of where
 * it went down. If the handler returns false, the event is refused and paging does not act on it;
 * if the handler is null or returns true, normal handling runs.
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class SwipeInterceptingViewPager : ViewPager {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var downX = 0f
    var rightSwipeHandler: (() -> Boolean)? = null

    private fun isSwipeLeft(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE -> {
                // Any leftward offset counts: down at 300 and a move to 299 gives 1, which is
                // greater than 0.
                if (downX - ev.x > 0) {
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (isSwipeLeft(ev)) {
            if (rightSwipeHandler?.invoke() == false) {
                return false
            }
        }
        return super.onTouchEvent(ev)
    }
}
