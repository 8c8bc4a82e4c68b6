/*
 * Shows an image from many source types through Glide, waiting to load until the view has a
 * nonzero laid-out size, and can reload a URI on a fixed interval. setImageSource picks a loader
 * by the source's type. Each loader ignores a source whose hash matches the current one, cancels
 * the previous request, builds optional corner and percent-padding transformations, and binds
 * Glide with this view as both target and listener. When a refresh interval is set, the listener
 * callbacks post RetryTask, which reloads through the same deferred path. Bitmap copies used as
 * placeholders are tracked weakly and recycled once they are no longer shown.
 */
package com.talnemex.widgets

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.Icon
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableDecoderCompat
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.util.Util
import com.talnemex.glide.GlideHelper
import com.talnemex.glide.transition.CrossFadeFactory
import com.talnemex.utils.Log
import java.lang.ref.WeakReference
import java.net.URI
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt

/**
 * Acts as its own Glide RequestListener, so every request started here reports back to
 * onResourceReady or onLoadFailed.
 */
open class BaseImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr), RequestListener<Drawable> {

    /**
     * Holds the last load deferred until layout. Only one is kept, so a newer request replaces an
     * older one that has not run yet.
     */
    private var pendingTask: (() -> Unit)? = null
    /**
     * Created on first use and then reused, so the same RetryTask instance is both posted to and
     * removed from retryHandler.
     */
    private val retryTaskLazy = lazy { RetryTask(this) }
    /**
     * URI plus refresh interval in seconds. Only loadFromUri sets it, and only when given a
     * refresh rate; cancelLoad clears it. While it is set, loads skip Glide's memory and disk
     * caches.
     */
    private var pendingRetry: Pair<Uri, Long>? = null

    /**
     * hashCode of the source now requested. It lets repeated requests for the same source be
     * ignored and serves as the id in log lines; null means nothing is loaded.
     */
    private var sourceHash: Int? = null
    /**
     * Posts retries on the main thread, where view updates and Glide's into calls must run.
     */
    private val retryHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Weak references to bitmap copies made as placeholders, kept so recycleSafePlaceholders can
     * recycle them once they leave the screen.
     */
    private val placeholders: MutableList<WeakReference<BitmapDrawable>?> = mutableListOf()

    var fadeAnimationDuration: Int? = null
        set(value) {
            // Zero or negative values store null, which turns the fade off; this covers the XML
            // default of 0.
            field = if (value != null && value <= 0) null else value
        }

    /**
     * Each read passes the stored drawable through GlideHelper.getValidBitmapDrawable. It is shown
     * when a load is cleared and serves as placeholder whenever no copy is made.
     */
    var emptyStub: Drawable? = null
        get() = field?.let { GlideHelper.getValidBitmapDrawable(it) }

    var cornerRadius: Int? = null
        set(value) {
            // Zero or less stores null, so no RoundedCorners is added; the XML default of -1f
            // rounds to -1 and is dropped here.
            field = if (value != null && value <= 0) null else value
        }

    var percentPadding: Float? = null
        get() = field
        set(value) {
            // Only fractions strictly between 0 and 0.5 are kept. For example, 0.1 is stored,
            // while 0, 0.5 or the XML default of -1f store null.
            field = if (value != null && value > 0f && value < 0.5f) value else null
        }

    /**
     * Called with each successfully loaded drawable, after the next refresh has been scheduled.
     */
    var imageLoadedListener: ((Drawable) -> Unit)? = null

    private val retryTask
        get() = retryTaskLazy.value

    /**
     * Consulted by onMeasure and onLayout; it is built at the end of init, after the attributes
     * are read.
     */
    private val layoutHelper: LayoutHelper

    init {
        layoutHelper = if (attrs != null) {
            // Reads the custom attributes, then yields the source resource id. android:src is
            // preferred over srcCompat, and 0 means neither is set.
            context.theme.obtainStyledAttributes(attrs, R.styleable.BaseImageView, defStyleAttr, 0)
                .run {
                    try {
                        cornerRadius =
                            getDimension(R.styleable.BaseImageView_cornerRadius, -1f).roundToInt()
                        emptyStub =
                            getResourceId(R.styleable.BaseImageView_emptyStub, 0).takeIf { it != 0 }
                                ?.let { DrawableDecoderCompat.getDrawable(context, it, null) }
                        percentPadding = getFloat(R.styleable.BaseImageView_percentPadding, -1f)
                        fadeAnimationDuration =
                            getInteger(R.styleable.BaseImageView_fadeAnimationDuration, 0)

                        val source = getResourceId(R.styleable.BaseImageView_android_src, 0)
                            .takeIf { it != 0 }
                            ?: getResourceId(R.styleable.BaseImageView_srcCompat, 0)
                                .takeIf { it != 0 }
                        // The id reaches setImageSource as an Int, which stores the load until the
                        // first layout gives the view a size.
                        return@run source
                    } finally {
                        // In finally, so the TypedArray is released even if a read throws, and
                        // before setImageSource runs.
                        recycle()
                    }
                }
                ?.let { setImageSource(it) }
            LayoutHelper(this, attrs)
        } else {
            LayoutHelper(this)
        }
    }

    // Copies the current bitmap so it can serve as a placeholder while Glide replaces the original.
    private fun copyCurrentDrawable(withFallbackPlaceholder: Boolean): Drawable? {
        // Copies only when withFallbackPlaceholder is true and a refresh is pending; otherwise the
        // chain yields null and emptyStub is returned. A bitmap drawable gets an immutable copy of
        // its bitmap, so the shown frame survives Glide clearing the original. Other drawables are
        // returned as they are.
        return (drawable
            ?.takeIf { withFallbackPlaceholder && pendingRetry != null }
            ?.let { GlideHelper.getValidBitmapDrawable(it) }
            ?.let { current ->
                if (current is BitmapDrawable) {
                    current.bitmap?.let { bitmap ->
                        try {
                            // Copying a large bitmap can run out of memory. The error is logged,
                            // and the null falls through to emptyStub.
                            bitmap.copy(bitmap.config, false)
                        } catch (e: OutOfMemoryError) {
                            Log.e(e) { describeView() + "*PLACEHOLDER ERROR* " + describeSource() }
                            null
                        }?.let { copy ->
                            BitmapDrawable(resources, copy)
                                .also { placeholders += WeakReference(it) }
                        }
                    }
                } else {
                    current
                }
            })
            ?: emptyStub
    }

    private fun clearGlideRequest() {
        // Clears through the same lifecycle context used to start requests; if none is found, the
        // Glide clear is skipped.
        findLifecycleContext()?.let { Glide.with(it)?.clear(this) }
        // Reset the view to the empty stub.
        super.setImageDrawable(emptyStub)
        // Runs after the stub is shown, so no copied placeholder is still on screen and every live
        // copy gets recycled.
        recycleSafePlaceholders()
    }

    /**
     * Walks ContextWrapper base contexts until it meets a LifecycleOwner, so Glide ties requests
     * to that owner's lifecycle. A destroyed owner is below CREATED, so null is returned and
     * callers start no request. If no owner is found, the last context reached is returned.
     */
    private fun findLifecycleContext(): Context? {
        var context = context
        if (context == null) {
            return null
        }

        while (context !is LifecycleOwner && context is ContextWrapper) {
            // Stops at a wrapper that has no base context and keeps that wrapper.
            context = context.baseContext ?: break
        }

        if (context is LifecycleOwner) {
            if (!(context as LifecycleOwner).lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                return null
            }
        }

        return context
    }

    private fun describeSource() = "Image source hc#$sourceHash. "

    private fun describeView() = "BaseImageView hc#${this.hashCode()} | "

    // Recycles copied placeholders that are no longer displayed and drops the stale references.
    private fun recycleSafePlaceholders() {
        // For each live, unrecycled copy, checks whether the drawable now shown is that copy. When
        // the shown drawable is a LayerDrawable, every layer is checked.
        placeholders
            .forEach { item ->
                val drawable = item?.get()
                if (drawable != null && drawable.bitmap != null && !drawable.bitmap.isRecycled) {
                    // If the view shows no drawable, the whole expression is null, so this copy is
                    // skipped for the pass and kept.
                    val isUsed = this@BaseImageView.drawable
                        ?.let { GlideHelper.unwrapDrawable(it) }
                        ?.let {
                            if (it is LayerDrawable) {
                                (0 until it.numberOfLayers).any { index ->
                                    GlideHelper.unwrapDrawable(it.getDrawable(index)) == drawable
                                }
                            } else {
                                it == drawable
                            }
                        } ?: return@forEach

                    if (!isUsed) {
                        // Recycled only when not displayed, since drawing a recycled bitmap
                        // throws.
                        drawable.bitmap?.recycle()
                    }
                }
            }

        // Keeps only references whose drawable still exists with an unrecycled bitmap. The !=
        // false test also drops null entries, cleared references and drawables without a bitmap.
        placeholders.removeAll { ref -> ref?.get()?.bitmap?.isRecycled != false }
    }

    /**
     * Does nothing without a pending refresh. Otherwise it cancels any queued retry, so at most
     * one RetryTask waits, and posts a new one after the interval; a 30-second rate, for example,
     * posts with a 30000 ms delay.
     */
    private fun scheduleRetry() {
        pendingRetry?.let { (uri, seconds) ->
            Log.d { describeView() + "*SCHEDULED* Scheduled $uri with delay $seconds sec. " + describeSource() }
            retryHandler.removeCallbacksAndMessages(null)
            retryHandler.postDelayed(retryTask, TimeUnit.SECONDS.toMillis(seconds))
        }
    }

    /**
     * Loads pass width and height to Glide's override, so tasks run only once the view is laid out
     * with both sides above zero. Otherwise the task is stored, replacing any earlier one, and
     * tried again from onAttachedToWindow and onLayout.
     */
    protected fun runWhenLaidOut(imageTask: () -> Unit) {
        val isLaidOut = ViewCompat.isLaidOut(this)
        if (isLaidOut && width > 0 && height > 0) {
            this.pendingTask = null
            imageTask.invoke()
        } else {
            this.pendingTask = imageTask
            // A laid-out view of zero size asks for a new layout pass unless one is already
            // pending; before the first layout, the coming pass will run the task.
            if (isLaidOut && !isLayoutRequested) {
                requestLayout()
            }
        }
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        Log.w(e) { describeView() + "*LOAD FAILED* " + describeSource() }
        scheduleRetry()
        // Returning false lets Glide go on to show the error drawable, which is the placeholder.
        // The refresh is scheduled on failure too, so a refreshing source keeps trying.
        return false
    }

    /**
     * Drops the deferred task, the refresh and any queued retry before clearing Glide, so nothing
     * restarts the old source. sourceHash is cleared last so the same source can be loaded again.
     */
    fun cancelLoad() {
        if (sourceHash != null) {
            Log.d { describeView() + "*LOAD CANCELED* " + describeSource() }
        }
        pendingTask = null
        pendingRetry = null
        retryHandler.removeCallbacksAndMessages(null)
        clearGlideRequest()

        sourceHash = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A task deferred while detached gets another chance once attached.
        pendingTask?.let { runWhenLaidOut(it) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // A non-null result from LayoutHelper replaces the bounds given to the base layout; null
        // keeps the original bounds.
        layoutHelper.layout(changed, left, top, right, bottom)
            ?.let { super.onLayout(changed, it.left, it.top, it.right, it.bottom) }
            ?: super.onLayout(changed, left, top, right, bottom)

        // Runs after super.onLayout so width and height reflect the new layout.
        pendingTask?.let { runWhenLaidOut(it) }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A non-null result supplies replacement measure specs for the base measurement.
        layoutHelper.measure(widthMeasureSpec, heightMeasureSpec)
            ?.let { super.onMeasure(it.width, it.height) }
            ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * This override and the four after it only forward to the base class, so they bypass Glide,
     * sourceHash and cancelLoad.
     */
    override fun setImageIcon(icon: Icon?) {
        super.setImageIcon(icon)
    }

    override fun setImageResource(resid: Int) {
        super.setImageResource(resid)
    }

    override fun setImageURI(uri: Uri?) {
        super.setImageURI(uri)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
    }

    override fun setImageBitmap(bitmap: Bitmap?) {
        super.setImageBitmap(bitmap)
    }

    /**
     * Chooses a loader by the runtime type of source and wraps it in runWhenLaidOut. A java URI or
     * String is first turned into an android Uri, null cancels the current load, and unknown types
     * are only logged.
     */
    open fun setImageSource(source: Any?) {
        when {
            // Icon and its loadDrawable need API 23, so the type check sits behind the version
            // test.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && source is Icon -> runWhenLaidOut {
                loadDrawable(source.loadDrawable(context))
            }
            source is Drawable -> runWhenLaidOut { loadDrawable(source) }
            source is Bitmap -> runWhenLaidOut { loadBitmap(source) }
            source is Uri -> runWhenLaidOut { loadFromUri(source) }
            source is URI -> runWhenLaidOut { loadFromUri(Uri.parse(source.toString())) }
            source is String -> runWhenLaidOut { loadFromUri(Uri.parse(source)) }
            source is Int -> runWhenLaidOut { loadResource(source) }
            // Runs inside the deferred task, so width and height are the laid-out size and the
            // source can pick a size-specific URL. If it gives none, the generic URL is used; a
            // null URL loads nothing.
            source is ImageSource -> runWhenLaidOut {
                // If refresh rate is more than zero, load image url as uri bypassing disk/memory cache
                val refreshRate = source.getRefreshRate()?.takeIf { it > 0 }?.toLong() //in seconds
                val url = source.getImageUrl(width, height, scaleType) ?: source.getImageUrl()
                url?.let { Uri.parse(it) }?.let {
                    loadFromUri(it, refreshRate)
                }
            }
            source == null -> cancelLoad()
            else -> Log.w(null) { describeView() + "Invalid image source ${source.javaClass.name}." }
        }
    }

    /**
     * The same hash means this drawable is already requested, so the call returns. Otherwise the
     * old load is cancelled, the placeholder and transformations are prepared, and the request is
     * bound with this view as listener and target.
     */
    protected fun loadDrawable(drawable: Drawable) {
        if (sourceHash == drawable.hashCode()) {
            return
        }

        cancelLoad()
        sourceHash = drawable.hashCode()

        // Without a usable lifecycle context nothing is requested, but sourceHash stays set, so
        // the same source is ignored on later calls until cancelLoad runs.
        findLifecycleContext()?.let { context ->
            Log.d { describeView() + "*LOAD STARTED* " + describeSource() }
            recycleSafePlaceholders()
            // With false, the copy branch is skipped and emptyStub becomes the placeholder.
            val placeholder = copyCurrentDrawable(false)
            val mRoundedCorners = cornerRadius?.let { RoundedCorners(it) }
            val mPercentPadding = percentPadding?.let { PercentPadding(it) }
            // Corners are listed before padding, and MultiTransformation applies them in that
            // order, so the padding surrounds the rounded image. An empty list leaves Glide's
            // transform unset.
            val transformations = listOfNotNull(mRoundedCorners, mPercentPadding)
            val transform = if (transformations.isNotEmpty()) {
                MultiTransformation(*transformations.toTypedArray())
            } else {
                null
            }

            // When a fade is set, the result cross-fades in from the placeholder. clearOnDetach
            // makes the target clear the request when the view is detached.
            Glide.with(context).asDrawable().load(drawable)
                .apply {
                    fadeAnimationDuration?.let { duration ->
                        transition(CrossFadeFactory.crossFade(duration, placeholder))
                    }
                    placeholder(placeholder)
                    error(placeholder)
                    if (pendingRetry != null) {
                        skipMemoryCache(true)
                        diskCacheStrategy(DiskCacheStrategy.NONE)
                    }
                    transform?.let { transform(it) }
                    // Decodes at the view's size, which is above zero when this runs through
                    // runWhenLaidOut.
                    override(width, height).format(GlideHelper.decodeFormat)
                }
                .listener(this@BaseImageView)
                .into(this@BaseImageView)
                .clearOnDetach()
        }
    }

    /**
     * Same flow as loadDrawable, keyed by the bitmap's hashCode.
     */
    protected fun loadBitmap(bitmap: Bitmap) {
        if (sourceHash == bitmap.hashCode()) {
            return
        }

        cancelLoad()
        sourceHash = bitmap.hashCode()

        findLifecycleContext()?.let { context ->
            Log.d { describeView() + "*LOAD STARTED* " + describeSource() }
            recycleSafePlaceholders()
            val placeholder = copyCurrentDrawable(false)
            val mRoundedCorners = cornerRadius?.let { RoundedCorners(it) }
            val mPercentPadding = percentPadding?.let { PercentPadding(it) }
            val transformations = listOfNotNull(mRoundedCorners, mPercentPadding)
            val transform = if (transformations.isNotEmpty()) {
                MultiTransformation(*transformations.toTypedArray())
            } else {
                null
            }

            Glide.with(context).asDrawable().load(bitmap)
                .apply {
                    fadeAnimationDuration?.let { duration ->
                        transition(CrossFadeFactory.crossFade(duration, placeholder))
                    }
                    placeholder(placeholder)
                    error(placeholder)
                    if (pendingRetry != null) {
                        skipMemoryCache(true)
                        diskCacheStrategy(DiskCacheStrategy.NONE)
                    }
                    transform?.let { transform(it) }
                    override(width, height).format(GlideHelper.decodeFormat)
                }
                .listener(this@BaseImageView)
                .into(this@BaseImageView)
                .clearOnDetach()
        }
    }

    /**
     * Same flow, keyed by the resource id. An Int's hashCode is its value, so a repeated id is
     * ignored.
     */
    protected fun loadResource(resId: Int) {
        if (sourceHash == resId.hashCode()) {
            return
        }

        cancelLoad()
        sourceHash = resId.hashCode()

        findLifecycleContext()?.let { context ->
            Log.d { describeView() + "*LOAD STARTED* " + describeSource() }
            recycleSafePlaceholders()
            val placeholder = copyCurrentDrawable(false)
            val mRoundedCorners = cornerRadius?.let { RoundedCorners(it) }
            val mPercentPadding = percentPadding?.let { PercentPadding(it) }
            val transformations = listOfNotNull(mRoundedCorners, mPercentPadding)
            val transform = if (transformations.isNotEmpty()) {
                MultiTransformation(*transformations.toTypedArray())
            } else {
                null
            }

            Glide.with(context).asDrawable().load(resId)
                .apply {
                    fadeAnimationDuration?.let { duration ->
                        transition(CrossFadeFactory.crossFade(duration, placeholder))
                    }
                    placeholder(placeholder)
                    error(placeholder)
                    if (pendingRetry != null) {
                        skipMemoryCache(true)
                        diskCacheStrategy(DiskCacheStrategy.NONE)
                    }
                    transform?.let { transform(it) }
                    override(width, height).format(GlideHelper.decodeFormat)
                }
                .listener(this@BaseImageView)
                .into(this@BaseImageView)
                .clearOnDetach()
        }
    }

    /**
     * Same flow, but a refresh rate stores pendingRetry after cancelLoad has cleared it. This
     * request then skips the caches, and the listener schedules the next reload.
     */
    protected fun loadFromUri(uri: Uri, refreshRate: Long? = null) {
        if (sourceHash == uri.hashCode()) {
            return
        }

        cancelLoad()
        sourceHash = uri.hashCode()
        // Without a rate, pendingRetry stays null from cancelLoad and the load happens once.
        if (refreshRate != null) {
            pendingRetry = uri to refreshRate
        }

        findLifecycleContext()?.let { context ->
            Log.d { describeView() + "*LOAD STARTED* " + describeSource() }
            recycleSafePlaceholders()
            val placeholder = copyCurrentDrawable(false)
            val mRoundedCorners = cornerRadius?.let { RoundedCorners(it) }
            val mPercentPadding = percentPadding?.let { PercentPadding(it) }
            val transformations = listOfNotNull(mRoundedCorners, mPercentPadding)
            val transform = if (transformations.isNotEmpty()) {
                MultiTransformation(*transformations.toTypedArray())
            } else {
                null
            }

            Glide.with(context).asDrawable().load(uri)
                .apply {
                    fadeAnimationDuration?.let { duration ->
                        transition(CrossFadeFactory.crossFade(duration, placeholder))
                    }
                    placeholder(placeholder)
                    error(placeholder)
                    // Each refresh needs fresh data, and a cached copy of the same URI would
                    // return the old image.
                    if (pendingRetry != null) {
                        skipMemoryCache(true)
                        diskCacheStrategy(DiskCacheStrategy.NONE)
                    }
                    transform?.let { transform(it) }
                    override(width, height).format(GlideHelper.decodeFormat)
                }
                .listener(this@BaseImageView)
                .into(this@BaseImageView)
                .clearOnDetach()
        }
    }

    /**
     * Schedules the next refresh before calling imageLoadedListener. Returning false lets Glide
     * put the resource into the view itself.
     */
    override fun onResourceReady(
        resource: Drawable,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Log.d { describeView() + "*LOAD SUCCESS* " + describeSource() }
        scheduleRetry()
        imageLoadedListener?.invoke(resource)
        return false
    }

    /**
     * Holds the view weakly, so a posted retry does not keep a discarded view alive; if the view
     * is gone, run does nothing.
     */
    private class RetryTask(
        view: BaseImageView
    ) : Runnable {
        private val viewRef = WeakReference(view)

        override fun run() {
            viewRef.get()?.runWhenLaidOut {
                // The view is read again inside the deferred block, which may run after a later
                // layout. The block reloads pendingRetry's URI directly, so sourceHash and its
                // duplicate check are untouched and cancelLoad is not called.
                viewRef.get()?.let { view ->
                    view.pendingRetry?.let { (uri, duration) ->
                        view.findLifecycleContext()?.let { context ->
                            Log.d { view.describeView() + "*LOAD STARTED* " + view.describeSource() }
                            view.recycleSafePlaceholders()
                            // Passing true makes a copy of the current bitmap the placeholder, so
                            // the old image stays visible while the refresh loads.
                            val placeholder = view.copyCurrentDrawable(true)
                            val mRoundedCorners = view.cornerRadius?.let { RoundedCorners(it) }
                            val mPercentPadding = view.percentPadding?.let { PercentPadding(it) }
                            val transformations = listOfNotNull(mRoundedCorners, mPercentPadding)
                            val transform = if (transformations.isNotEmpty()) {
                                MultiTransformation(*transformations.toTypedArray())
                            } else {
                                null
                            }

                            Glide.with(context).asDrawable().load(uri)
                                .apply {
                                    view.fadeAnimationDuration?.let { duration ->
                                        transition(
                                            CrossFadeFactory.crossFade(duration, placeholder)
                                        )
                                    }
                                    placeholder(placeholder)
                                    error(placeholder)
                                    // pendingRetry was checked just above on the main thread, so
                                    // refreshes bypass both caches.
                                    if (view.pendingRetry != null) {
                                        skipMemoryCache(true)
                                        diskCacheStrategy(DiskCacheStrategy.NONE)
                                    }
                                    transform?.let { transform(it) }
                                    override(view.width, view.height).format(GlideHelper.decodeFormat)
                                }
                                .listener(view)
                                .into(view)
                                .clearOnDetach()
                        }
                    }
                }
            }
        }
    }

    /**
     * A [com.bumptech.glide.load.Transformation] that apply relative padding from any side
     * @param percent percent of the image side to be padded in each side in range (0,0.5)
     */
    class PercentPadding(private val percent: Float) : BitmapTransformation() {
        companion object {
            /**
             * Fixed tag bytes mixed into the disk cache key.
             */
            private val cacheKeyBytes = "PercentPadding".toByteArray(Charsets.UTF_8)
        }

        /**
         * Adds the tag and the percent as four float bytes, so paddings with different percents
         * get separate cached results.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            val percentBytes = ByteBuffer.allocate(4).putFloat(percent).array()
            messageDigest.update(cacheKeyBytes)
            messageDigest.update(percentBytes)
        }

        override fun transform(
            pool: BitmapPool,
            toTransform: Bitmap,
            outWidth: Int,
            outHeight: Int
        ): Bitmap? {
            // A recycled input cannot be drawn, so null is returned.
            if (toTransform.isRecycled) {
                return null
            }

            // Padding is a share of each side. A 100x80 bitmap with percent 0.1 gets 10 and 8
            // pixels, giving a 120x96 result with the image drawn at (10, 8).
            val paddingX = toTransform.width * percent
            val paddingY = toTransform.height * percent
            val finalWidth = (toTransform.width + 2 * paddingX).toInt()
            val finalHeight = (toTransform.height + 2 * paddingY).toInt()
            // Half-float input stays RGBA_F16 on API 26 and later; every other input becomes
            // ARGB_8888.
            val config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                toTransform.config == Bitmap.Config.RGBA_F16
            ) {
                Bitmap.Config.RGBA_F16
            } else {
                Bitmap.Config.ARGB_8888
            }

            // Taken from Glide's pool instead of being allocated, with alpha enabled so the padded
            // border can stay transparent.
            val finalBitmap = pool.get(finalWidth, finalHeight, config).apply {
                setHasAlpha(true)
            }
            val canvas = Canvas(finalBitmap)
            canvas.drawBitmap(toTransform, paddingX, paddingY, null)
            return finalBitmap
        }

        /**
         * equals and hashCode depend only on percent, as the cache key does, so Glide treats
         * transformations with equal percents as the same.
         */
        override fun equals(other: Any?) = other is PercentPadding && percent == other.percent

        override fun hashCode(): Int {
            return Util.hashCode(203412524, Util.hashCode(percent))
        }
    }
}
