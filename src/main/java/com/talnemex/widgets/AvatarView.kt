/*
 * Loads an avatar image asynchronously from an AvatarInfo and shows it, tracking the requested
 * avatar and the live Rx subscription. setAvatar skips a request equal to the current one.
 * Otherwise the pending load is cancelled and a new one starts inside runWhenLaidOut, sized from
 * the view. Detaching cancels a live load, and attaching again restarts it. A failed or null
 * result clears currentAvatar, so the same avatar can be requested again.
 */
package com.talnemex.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import com.talnemex.utils.AvatarHelper
import com.talnemex.utils.Log
import com.talnemex.v3.items.AvatarInfo
import com.talnemex.v3.items.AvatarItem
import com.talnemex.v3.items.ProfileItem
import rx.Subscription

class AvatarView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0)
    : BaseImageView(context, attributeSet, defStyle),
        RequestListener<Drawable> {

    var applyFrame = true
    private var currentAvatar: AvatarInfo? = null
    private var avatarSubscription: Subscription? = null
    /**
     * Set on detach only when a load was still running, so a finished avatar is not fetched again
     * on reattach.
     */
    private var needsReload = false

    init {
        scaleType = ImageView.ScaleType.FIT_CENTER
    }

    fun setAvatar(avatarItem: AvatarItem?) {
        setAvatar(AvatarInfo.create(avatarItem?.image))
    }

    fun setAvatar(profile: ProfileItem?) {
        setAvatar(AvatarInfo.create(
                image = profile?.avatar?.image,
                currentUser = profile?.isCurrentUser ?: false,
                letterSource = profile?.name))
    }

    fun setAvatar(avatarInfo: AvatarInfo) {
        if (currentAvatar != avatarInfo) {
            setAvatarInternal(avatarInfo)
        }
    }

    private fun cancelAvatarLoad(): Boolean {
        // Returns true only for a subscription that was still active; a completed load has already
        // nulled the field.
        val result = avatarSubscription?.takeIf { !it.isUnsubscribed }?.let {
            it.unsubscribe()
            true
        } ?: false
        avatarSubscription = null
        return result
    }

    private fun setAvatarInternal(avatarInfo: AvatarInfo) {
        cancelAvatarLoad()
        runWhenLaidOut {
            // Falls back from the measured height to a positive layout height, then to the default
            // dimension; e.g. height 0 with WRAP_CONTENT (-2) yields avatar_default_size.
            val size = height.takeIf { it > 0 }
                    ?: layoutParams?.takeIf { it.height > 0 }?.height
                    ?: resources.getDimensionPixelSize(R.dimen.avatar_default_size)

            // Draws a frame only when the view's flag is on and the avatar belongs to the current
            // user.
            val applyFrame =  avatarInfo.currentUser && applyFrame
            currentAvatar = avatarInfo
            avatarSubscription = AvatarHelper.loadAvatar(context, avatarInfo.image, size, applyFrame).subscribe(
                    { drawable -> onAvatarLoaded(drawable) },
                    { onAvatarLoadFailed(it) }
            )
        }
    }

    private fun onAvatarLoaded(drawable: Drawable?) {
        avatarSubscription = null
        drawable?.let {
            loadDrawable(it)
        } ?: run {
            // AvatarHelper hands a failed load on as null: the same avatar is loaded again next time.
            currentAvatar = null
            cancelLoad()
        }
    }

    private fun onAvatarLoadFailed(e: Throwable) {
        Log.w(e) { "Avatar load failed" }
        onAvatarLoaded(null)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        currentAvatar?.takeIf { needsReload }?.let {
            setAvatarInternal(it)
        }
    }

    override fun onDetachedFromWindow() {
        needsReload = cancelAvatarLoad()
        super.onDetachedFromWindow()
    }

    override fun setImageSource(source: Any?) {
        super.setImageSource(source)
    }
}
