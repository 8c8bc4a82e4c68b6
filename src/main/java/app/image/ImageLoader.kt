/*
 * Builds letter drawables from the resources of one context. from wraps a context, and builder
 * returns a fresh Builder. The Builder resolves dimension and colour resources as each setter is
 * called, and build(text) creates a private LetterDrawable from those values. That drawable has no
 * background fill: it draws an optional stroked border, rectangular or oval, and then centred
 * text. The text size is either configured or taken from the bounds at each draw.
 */
package app.image

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat

/** Builds generated images for a context: letter drawables (e.g. the drawer's route icons). */
class ImageLoader private constructor(private val context: Context) {

    /**
     * Each call returns a new Builder with default settings, so settings never carry over from one
     * chain to the next.
     */
    fun builder() = Builder(context)

    /** Collects the look of a letter drawable, then builds it for a text. */
    class Builder internal constructor(private val context: Context) {
        // A size of 0 means draw derives the text size from the bounds.
        private var textSize = 0f
        private var textColor = 0
        private var width = -1
        private var height = -1
        private var bold = false
        private var borderWidth = 0f
        private var borderColor = 0
        private var round = false

        // getDimension keeps fractional pixels, while size uses getDimensionPixelSize, which gives
        // whole pixels.
        fun textSize(@DimenRes res: Int) = apply { textSize = context.resources.getDimension(res) }
        // Unlike borderColor, this takes a colour value that is already resolved, not a resource
        // id.
        fun textColor(@ColorInt color: Int) = apply { textColor = color }
        fun size(@DimenRes widthRes: Int, @DimenRes heightRes: Int) = apply {
            width = context.resources.getDimensionPixelSize(widthRes)
            height = context.resources.getDimensionPixelSize(heightRes)
        }
        fun bold() = apply { bold = true }
        // With the default of 0, draw skips the border entirely.
        fun borderWidth(@DimenRes res: Int) = apply { borderWidth = context.resources.getDimension(res) }
        fun borderColor(@ColorRes res: Int) = apply { borderColor = ContextCompat.getColor(context, res) }
        // Changes only the border shape; the text and the bounds stay the same.
        fun round() = apply { round = true }

        fun build(text: String): Drawable =
            LetterDrawable(text, textSize, textColor, width, height, bold, borderWidth, borderColor, round)
    }

    private class LetterDrawable(
        private val text: String,
        private val textSize: Float,
        textColor: Int,
        private val width: Int,
        private val height: Int,
        bold: Boolean,
        private val borderWidth: Float,
        borderColor: Int,
        private val round: Boolean
    ) : Drawable() {
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = textColor
            textAlign = Paint.Align.CENTER
            typeface = if (bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = borderColor
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            if (borderWidth > 0) {
                // A stroke is centred on its path, so an inset of half the width keeps it inside
                // the bounds: a width of 4 on bounds 0..100 strokes along 2..98 and covers 0..100.
                val inset = borderWidth / 2
                if (round) canvas.drawOval(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, borderPaint)
                else canvas.drawRect(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset, borderPaint)
            }
            // A configured size wins; otherwise the size is half the shorter side, so 48 by 32
            // bounds give 16.
            textPaint.textSize = if (textSize > 0) textSize else minOf(b.width(), b.height()) / 2f
            // Half the sum of descent and ascent moves the baseline so the glyphs sit centred
            // vertically.
            val y = b.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
            canvas.drawText(text, b.exactCenterX(), y, textPaint)
        }

        /**
         * Both dimensions are -1 unless size was called on the builder.
         */
        override fun getIntrinsicWidth() = width
        override fun getIntrinsicHeight() = height
        override fun setAlpha(alpha: Int) {
            textPaint.alpha = alpha
            borderPaint.alpha = alpha
        }
        override fun setColorFilter(colorFilter: ColorFilter?) {
            textPaint.colorFilter = colorFilter
            // The filter applies to the border too, as alpha does.
            borderPaint.colorFilter = colorFilter
        }
        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        @JvmStatic
        fun from(context: Context) = ImageLoader(context)
    }
}
