/*
 * Draws double-tap feedback for the player: a translucent shape clipped to one half of the view,
 * with a circle that grows from the tap point. updatePosition sets the centre and rebuilds the
 * shape when the tapped side changes. The animator grows the radius and redraws. Its listener
 * shows the view at the start, hides it at the end and then runs performAtEnd.
 */
package com.talnemex.smartphone.features.player

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

/**
 * Double-tap rewind feedback: a circle grows from the tap point inside an arc clipped to the
 * tapped (left or right) side of the view; [performAtEnd] runs when the animation finishes.
 */
class CircleClipTapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x30FFFFFF }
    /**
     * Uses the same translucent white as the background, so where the circle is drawn over it,
     * that area looks brighter.
     */
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(0x30, 0xFF, 0xFF, 0xFF) }
    private val shapePath = Path()
    private var isLeft = true
    private var cx = 0f
    private var cy = 0f
    private var radius = 0f

    var performAtEnd: () -> Unit = {}

    private val endListener = object : AnimatorListenerAdapter() {
        override fun onAnimationStart(animation: Animator?) {
            visibility = VISIBLE
        }

        override fun onAnimationEnd(animation: Animator?) {
            visibility = INVISIBLE
            performAtEnd()
        }
    }

    val circleAnimator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 650
        addUpdateListener {
            // The radius grows from 0 to half the longer side over 650 ms; for a 1080 by 600 view
            // it is 270 halfway through.
            radius = (it.animatedValue as Float) * maxOf(width, height) / 2f
            invalidate()
        }
        addListener(endListener)
    }

    /** Moves the circle's centre to the tap; the tap's half of the view picks the clipped side. */
    fun updatePosition(x: Float, y: Float) {
        // A tap exactly on the middle counts as left.
        val left = x <= width / 2f
        if (left != isLeft) {
            isLeft = left
            updatePath()
        }
        cx = x
        cy = y
    }

    /** Restarts the animation without ending the current feedback, running [body] in between. */
    fun resetAnimation(body: () -> Unit) {
        // Cancelling also fires onAnimationEnd. Removing the listener first keeps the view from
        // being hidden and performAtEnd from running.
        circleAnimator.removeListener(endListener)
        circleAnimator.cancel()
        body()
        circleAnimator.addListener(endListener)
        circleAnimator.start()
    }

    private fun updatePath() {
        val w = width.toFloat()
        val h = height.toFloat()
        // For width 1400 the arc is 200 wide. The left shape's top edge ends at 500, the control
        // point is at 900, and the curve reaches 700, the middle of the view, at half height.
        val arcSize = w / 7f
        shapePath.reset()
        if (isLeft) {
            shapePath.moveTo(0f, 0f)
            shapePath.lineTo(w / 2f - arcSize, 0f)
            shapePath.quadTo(w / 2f + arcSize, h / 2f, w / 2f - arcSize, h)
            shapePath.lineTo(0f, h)
        } else {
            shapePath.moveTo(w, 0f)
            shapePath.lineTo(w / 2f + arcSize, 0f)
            shapePath.quadTo(w / 2f - arcSize, h / 2f, w / 2f + arcSize, h)
            shapePath.lineTo(w, h)
        }
        shapePath.close()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The shape depends on the size, so it is rebuilt here. Before the first layout, it
        // encloses no area.
        updatePath()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Clipping keeps the circle inside the shape, and restore removes the clip for later
        // drawing.
        canvas.clipPath(shapePath)
        canvas.drawPath(shapePath, backgroundPaint)
        canvas.drawCircle(cx, cy, radius, circlePaint)
        canvas.restore()
    }
}
