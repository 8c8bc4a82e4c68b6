/*
 * A RecyclerView that only takes over a touch move when movement along an axis it can scroll
 * passes the touch slop and is at least as large as movement on the other axis, leaving other
 * gestures to its children. Down events record the tracked pointer and where it started. Moves
 * before dragging are measured from that point. touchSlop follows the value passed to
 * setScrollingTouchSlop().
 */
package com.talnemex.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

class SelectiveScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    companion object

    private var lastTouchX = 0
    private var lastTouchY = 0
    private var activePointerId = -1
    private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private fun shouldInterceptHorizontal(dx: Int, dy: Int): Boolean {
        return layoutManager?.let {
            // Example with a horizontal layout and slop 8: dx=10, dy=6 intercepts; dx=10, dy=12
            // fails here, and the vertical check fails too, so the child keeps the gesture.
            it.canScrollHorizontally() && abs(dx) > touchSlop && abs(dx) >= abs(dy)
        } ?: false
    }

    private fun shouldInterceptVertical(dx: Int, dy: Int): Boolean {
        return layoutManager?.let {
            it.canScrollVertically() && abs(dy) > touchSlop && abs(dy) >= abs(dx)
        } ?: false
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = e.getPointerId(0)
                // Adding 0.5 before truncating rounds non-negative coordinates to the nearest
                // pixel.
                lastTouchX = (e.x + 0.5f).toInt()
                lastTouchY = (e.y + 0.5f).toInt()
                return super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val actionIndex = e.actionIndex
                // The newest pointer becomes the tracked one, and its position becomes the new
                // origin.
                activePointerId = e.getPointerId(actionIndex)
                lastTouchX = (e.getX(actionIndex) + 0.5f).toInt()
                lastTouchY = (e.getY(actionIndex) + 0.5f).toInt()
                return super.onInterceptTouchEvent(e)
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(activePointerId)
                // If the tracked pointer is not in this event, the move is not intercepted.
                if (index < 0) {
                    return false
                }
                val x: Int = (e.getX(index) + 0.5f).toInt()
                val y: Int = (e.getY(index) + 0.5f).toInt()
                if (scrollState != SCROLL_STATE_DRAGGING) {
                    // lastTouchX/Y are not updated on moves, so the delta is cumulative from the
                    // down point.
                    val dx = x - lastTouchX
                    val dy = y - lastTouchY
                    if (shouldInterceptHorizontal(dx, dy) || shouldInterceptVertical(dx, dy)) {
                        // Once the checks pass, the superclass makes the actual intercept decision
                        // with its own drag tracking.
                        return super.onInterceptTouchEvent(e)
                    }
                    return false
                }
                return super.onInterceptTouchEvent(e)
            }
            else ->
                return super.onInterceptTouchEvent(e)
        }
    }

    override fun setScrollingTouchSlop(slopConstant: Int) {
        super.setScrollingTouchSlop(slopConstant)
        val vc = ViewConfiguration.get(context)
        // Other constants leave touchSlop unchanged.
        when (slopConstant) {
            TOUCH_SLOP_DEFAULT -> touchSlop = vc.scaledTouchSlop
            TOUCH_SLOP_PAGING -> touchSlop = vc.scaledPagingTouchSlop
        }
    }
}
