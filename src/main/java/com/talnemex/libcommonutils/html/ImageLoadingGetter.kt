/*
 * Lets Html.fromHtml show remote images. getDrawable returns an empty Placeholder at once and
 * starts a Glide bitmap load, whose BitmapTarget fills the placeholder later. When the bitmap
 * arrives, the target sizes both the real drawable and the placeholder to the bitmap's intrinsic
 * size, links them and invalidates. It then calls onImageLoaded so the owner can refresh.
 */
package com.talnemex.libcommonutils.html

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.res.Resources
import android.text.Html
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.talnemex.libapplication.BaseApplication

class ImageLoadingGetter(private val onImageLoaded: () -> Unit) : Html.ImageGetter {

    override fun getDrawable(source: String): Drawable? {

        val resources = BaseApplication.instance.resources
        val result = Placeholder(resources = resources)
        val target = BitmapTarget(result, this)
        Glide.with(BaseApplication.instance)
            .asBitmap()
            .load(source)
            .into(target)

        return result
    }

    class Placeholder(resources: Resources) : BitmapDrawable(resources) {

        /**
         * Null until a load finishes and again after the load is cleared; while it is null, draw
         * paints nothing.
         */
        var delegate: BitmapDrawable? = null

        override fun draw(canvas: Canvas) {

            delegate?.let {

                // The delegate is drawn only while its bounds equal the placeholder's, which
                // onResourceReady sets to the same rectangle; if the placeholder is resized
                // afterwards, nothing is drawn.
                if (it.bounds == bounds) {

                    it.draw(canvas)
                }
            }
        }
    }

    class BitmapTarget(private val placeholder: Placeholder, private val imageGetter: ImageLoadingGetter) : CustomTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

            BitmapDrawable(BaseApplication.instance.resources, resource).let { drawable ->

                with(drawable) {

                    val width = intrinsicWidth
                    val height = intrinsicHeight

                    setBounds(0, 0, width, height)

                    placeholder.delegate = drawable

                    placeholder.setBounds(0, 0, width, height)
                    placeholder.invalidateSelf()

                    imageGetter.onImageLoaded()
                }
            }
        }

        override fun onLoadCleared(drawable: Drawable?) {

            placeholder.delegate = null
        }
    }
}
