/*
 * Turns an avatar description into a round bitmap drawable. loadAvatar picks one of three private
 * loaders by the image kind. It stacks the result over a background colour and an optional frame,
 * paints the stack into a square bitmap and rounds that into a circle. Work runs on the io
 * scheduler, because the web loader blocks, and the result arrives on the main thread.
 */
package com.talnemex.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.ImageView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import app.core.drawable.LetterDrawable
import app.core.ui.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableDecoderCompat
import com.talnemex.kotlin.extensions.rx.Rx
import com.talnemex.kotlin.extensions.view.color
import com.talnemex.v3.items.AvatarInfo
import com.talnemex.widgets.RemoteImage

import java.util.Locale

import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object AvatarHelper {
    /**
     * Emits null when the loader finds nothing or any step throws.
     */
    fun loadAvatar(context: Context, image: AvatarInfo.InternalImage, size: Int, applyFrame: Boolean): Single<Drawable?> =
            Rx.single<Drawable?> {
                // Returning null here means no background-only circle is drawn.
                val avatar = when (image) {
                    is AvatarInfo.InternalImage.Resource -> loadResourceDrawable(context, image.resource)
                    is AvatarInfo.InternalImage.Web -> loadWebDrawable(context, image.image, size)
                    is AvatarInfo.InternalImage.Letter -> buildLetterRequest(context, image.letter, size)
                } ?: return@single null

                // Layer order is drawing order: the background colour first, then the avatar, then
                // the frame on top.
                val layers = arrayListOf<Drawable>(
                        ColorDrawable(context.color(R.color.user_avatar_background)),
                        avatar
                ).apply {
                    if (applyFrame) {
                        // If the overlay cannot be decoded, return@apply drops only the frame.
                        add(DrawableDecoderCompat.getDrawable(context, R.drawable.circle_profile_avatar_current_overlay, null) ?: return@apply)
                    }
                }.toTypedArray()

                val drawable = LayerDrawable(layers).apply {
                    setBounds(0, 0, size, size)
                }
                val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
                drawable.draw(Canvas(bitmap))

                RoundedBitmapDrawableFactory.create(context.resources, bitmap).apply {
                    // Half the side gives a full circle, so size 96 gives radius 48.
                    cornerRadius = (size / 2).toFloat()
                }
            }.onErrorReturn { null }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Takes the first character after trimming, upper-cased in the US locale, so "  maria " gives
     * "M" and a blank string gives null.
     */
    private fun buildLetterRequest(context: Context, letter: String, size: Int): LetterDrawable? = letter
            .trim()
            .takeIf { it.isNotEmpty() }
            ?.substring(0, 1)
            ?.uppercase(Locale.US)
            ?.let {
                LetterDrawable.builder(context)
                        .beginConfig()
                        .textColor(R.color.avatar_letter)
                        .size(size, size)
                        .bold()
                        .backgroundColor(android.R.color.transparent)
                        .endConfig()
                        .build(it)
            }

    private fun loadResourceDrawable(context: Context, res: Int) = res
            .takeIf { it != 0 }
            ?.let { resource ->
                DrawableDecoderCompat.getDrawable(context, resource, null)?.apply {
                    // The tint recolours the whole resource drawable with one colour.
                    DrawableCompat.setTint(this, context.color(R.color.avatarLetterText))
                }
            }

    /**
     * get() blocks until Glide finishes, which is why loadAvatar runs on the io scheduler, and any
     * failure becomes null.
     */
    private fun loadWebDrawable(context: Context, image: RemoteImage, size: Int): Drawable? = runCatching {
        Glide.with(context)
                .load(image.getImageUrl(size, size, ImageView.ScaleType.CENTER_CROP))
                .submit(size, size)
                .get()
    }.getOrNull()
}
