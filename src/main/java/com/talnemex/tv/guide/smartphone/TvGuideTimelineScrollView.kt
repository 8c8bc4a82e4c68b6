/*
 * Horizontal scroller for the guide timeline that reports scroll offsets caused by the user's
 * finger and a touch-based idle flag. It also accepts programmatic scrolls to a given offset. In
 * right-to-left layouts, offsets in both directions are mirrored against the child's width. Flings
 * are discarded, so movement stops when the finger lifts.
 */
package com.talnemex.tv.guide.smartphone

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView
import com.talnemex.kotlin.extensions.view.doOnGlobalLayout
import com.talnemex.kotlin.extensions.view.isLayoutRtl
import com.talnemex.kotlin.extensions.view.setPaddings

class TvGuideTimelineScrollView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {
  private var userTouching = false
  private var scrollOffsetListener: (offset: Int) -> Unit = {}
  private var centerOffset = 0
  private var scrollIdleListener: (Boolean) -> Unit = {}

  private val fullWidth: Int
    get() = getChildAt(0)?.width ?: 0

  init {
    // Padding of half the view width on each side lets offset 0 and the full width both sit at the
    // centre.
    doOnGlobalLayout {
      centerOffset = width / 2
      setPaddings(start = centerOffset, end = centerOffset)
    }
  }

  override fun fling(velocityY: Int) {
    // Just ignore the event
  }

  fun scrollToOffset(offset: Int) {
    // Mirrors the offset for right-to-left layouts; this scroll is not reported because
    // userTouching is false.
    smoothScrollTo(if (isLayoutRtl) fullWidth - offset else offset, 0)
  }

  override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
    super.onScrollChanged(l, t, oldl, oldt)
    if (userTouching) {
      scrollOffsetListener.invoke(
        if (isLayoutRtl) {
          fullWidth - l
        } else {
          l
        }
      )
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    when (event.action) {
      MotionEvent.ACTION_DOWN -> userTouching = true
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> userTouching = false
    }
    // Fires on every touch event, with false repeatedly during a drag and true on release or
    // cancel.
    scrollIdleListener.invoke(!userTouching)
    return super.onTouchEvent(event)
  }

  fun setOnScrollOffsetChangedByUserListener(listener: (Int) -> Unit) {
    this.scrollOffsetListener = listener
  }

  fun setOnScrollStateIdleListener(listener: (Boolean) -> Unit) {
    this.scrollIdleListener = listener
  }
}
