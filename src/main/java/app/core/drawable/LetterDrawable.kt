/*
 * Draws a text centred over a rectangle filled with a background colour, sizing the text from the
 * current bounds at each draw. The nested Builder collects the colours, intrinsic size and weight,
 * resolving colour resources through its context as each setter is called. build(text) passes
 * those values to the private constructor. The companion's builder is the only way in, and
 * beginConfig and endConfig return the builder unchanged, so they only frame the chain.
 */
package app.core.drawable

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A drawable that shows a short text (usually one letter) centred on a filled background. Built
 * through [builder]: `builder(context).beginConfig()…endConfig().build(text)`.
 */
class LetterDrawable private constructor(
    private val text: String,
    private val textColor: Int,
    private val backgroundColor: Int,
    private val width: Int,
    private val height: Int,
    bold: Boolean
) : Drawable() {

    /**
     * Both paints are made once at construction; afterwards only draw changes the text size, and
     * setAlpha changes the alpha.
     */
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = textColor
        textAlign = Paint.Align.CENTER
        typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        canvas.drawRect(bounds, backgroundPaint)
        // Text about half the shorter side, centred on the baseline's visual middle.
        textPaint.textSize = minOf(bounds.width(), bounds.height()) / 2f
        // ascent is negative and descent positive, so half their sum is the offset from the
        // baseline to the glyph middle: with ascent -28 and descent 7 the offset is -10.5, which
        // puts the baseline 10.5 px below the centre.
        val y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint)
    }

    /**
     * Stays -1 unless Builder.size was called, and Drawable treats -1 as having no intrinsic size.
     */
    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun setAlpha(alpha: Int) {
        textPaint.alpha = alpha
        backgroundPaint.alpha = alpha
    }

    /**
     * Only the text takes the filter; the background keeps its colour.
     */
    override fun setColorFilter(colorFilter: ColorFilter?) {
        textPaint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    /** Collects the look, then builds drawables with it. */
    class Builder internal constructor(private val context: Context) {
        /**
         * An unset colour stays 0, which is fully transparent in ARGB, so nothing of it is drawn.
         */
        private var textColor = 0
        private var backgroundColor = 0
        private var width = -1
        private var height = -1
        private var bold = false

        fun beginConfig(): Builder = this

        fun endConfig(): Builder = this

        /**
         * The resource is resolved at once, so build receives a colour value and not a resource
         * id.
         */
        fun textColor(@ColorRes colorRes: Int): Builder = apply { textColor = ContextCompat.getColor(context, colorRes) }

        fun backgroundColor(@ColorRes colorRes: Int): Builder = apply { backgroundColor = ContextCompat.getColor(context, colorRes) }

        fun size(width: Int, height: Int): Builder = apply {
            this.width = width
            this.height = height
        }

        fun bold(): Builder = apply { bold = true }

        /**
         * Each call creates a new drawable from the current settings, so one builder can serve
         * many texts.
         */
        fun build(text: String): LetterDrawable = LetterDrawable(text, textColor, backgroundColor, width, height, bold)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context)
    }
}
