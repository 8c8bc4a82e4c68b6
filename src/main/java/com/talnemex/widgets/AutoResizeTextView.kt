/*
 * Fits the text into the space inside the compound padding, with a size between a floor of 20 and
 * a ceiling taken from the requested text size. onMeasure stores the free width and height. Size,
 * text and line changes then ask FindBestSizeHelper for a size and apply its result in pixels. The
 * helper is created after the superclass constructor, so each override checks that it is
 * initialized first.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * Text view that auto adjusts text size to fit within the view.
 */
class AutoResizeTextView : BaseTextView {

    /**
     * Maximum text size
     */
    private var maxTextSize: Float = textSize
    /**
     * Minimum text size
     */
    private var minTextSize = 20f

    /**
     * Holds the width in right and the height in bottom, with left and top kept at zero; it stays
     * empty until onMeasure or setAvailableSpace fills it.
     */
    private lateinit var availableSpaceRect: RectF

    private lateinit var sizeFinder: FindBestSizeHelper

    /**
     * TextView's constructor may call setText or setTextSize before this body runs, so those
     * overrides fall back to plain TextView behaviour until then.
     */
    constructor(context: Context?) : super(context) {
        initSizeFinder()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initSizeFinder()
    }


    /**
     * Skips fitting while either dimension is zero or negative, e.g. before the first measure,
     * when the rect is still empty.
     */
    private fun updateTextSize() {
        if (availableSpaceRect.bottom > 0 && availableSpaceRect.right > 0) {
            // Calls super with pixels so that the setTextSize overrides below, which would
            // overwrite maxTextSize, are bypassed.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, findBestTextSize())
        }
    }

    private fun findBestTextSize(): Float {
        // Uses the transformed text when a transformation method is set, so the helper measures
        // what is actually displayed.
        return sizeFinder.findBestSize(minTextSize.toInt(), maxTextSize.toInt(), availableSpaceRect, transformationMethod?.getTransformation(text, this) ?: text)
    }


    private fun refitText() {
        updateTextSize()
    }

    fun initSizeFinder() {
        availableSpaceRect = RectF()
        sizeFinder = FindBestSizeHelper(paint, lineSpacingMultiplier, lineSpacingExtra, maxLines)
    }

    fun setAvailableSpace(width: Float, height: Float) {
        availableSpaceRect.right = width
        availableSpaceRect.bottom = height
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Get the width and height values
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // UNSPECIFIED means no limit, so that side counts as infinite; e.g. EXACTLY 300 px with 10
        // px compound padding on each side gives right = 280.
        val widthSize = if (widthMode == MeasureSpec.UNSPECIFIED) Float.POSITIVE_INFINITY else MeasureSpec.getSize(widthMeasureSpec).toFloat()
        val heightSize = if (heightMode == MeasureSpec.UNSPECIFIED) Float.POSITIVE_INFINITY else MeasureSpec.getSize(heightMeasureSpec).toFloat()
        // Set the available measured space in our rect. We subtract, so we don't have to do the calculation during the adjustment process.
        availableSpaceRect.right = widthSize - compoundPaddingLeft - compoundPaddingRight
        availableSpaceRect.bottom = heightSize - compoundPaddingTop - compoundPaddingBottom
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (::sizeFinder.isInitialized && (w != oldw || h != oldh)) {
            // Re-fit text.
            refitText()
        }
    }

    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        if (::sizeFinder.isInitialized) {
            refitText()
        }
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        // New spacing reaches the helper without a refit; the next size, text or line change
        // applies it.
        super.setLineSpacing(add, mult)
        if (::sizeFinder.isInitialized) {
            sizeFinder.setSpacingMult(mult)
            sizeFinder.setSpacingAdd(add)
        }
    }

    override fun setLines(lines: Int) {
        super.setLines(lines)
        if (::sizeFinder.isInitialized) {
            sizeFinder.setMaxLines(lines)
            refitText()
        }
    }

    override fun setMaxLines(maxlines: Int) {
        super.setMaxLines(maxlines)
        if (::sizeFinder.isInitialized) {
            sizeFinder.setMaxLines(maxlines)
            refitText()
        }
    }

    override fun setSingleLine() {
        super.setSingleLine()
        if (::sizeFinder.isInitialized) {
            sizeFinder.setMaxLines(1)
            refitText()
        }
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        if (::sizeFinder.isInitialized) {
            updateTextSize()
        }
    }

    override fun setTextSize(size: Float) {
        if (::sizeFinder.isInitialized) {
            // After construction the size becomes the ceiling, read as sp; e.g. 16 at density 2
            // gives 32 px, and the shown size may end up smaller.
            maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, resources.displayMetrics)
            updateTextSize()
        } else {
            super.setTextSize(size)
        }
    }

    override fun setTextSize(unit: Int, size: Float) {
        if (::sizeFinder.isInitialized) {
            maxTextSize = TypedValue.applyDimension(unit, size, resources.displayMetrics)
            updateTextSize()
        } else {
            super.setTextSize(unit, size)
        }
    }

    override fun setSingleLine(singleLine: Boolean) {
        super.setSingleLine(singleLine)
        if (::sizeFinder.isInitialized) {
            // Integer.MAX_VALUE leaves the line count unlimited when single-line mode is turned
            // off.
            val maxLines = if (singleLine) 1 else Integer.MAX_VALUE
            sizeFinder.setMaxLines(maxLines)
            refitText()
        }
    }
}
