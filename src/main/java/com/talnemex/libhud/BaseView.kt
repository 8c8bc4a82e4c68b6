/*
 * A floating overlay window that the user can drag, pinch-resize or flick away. onTouchEvent sends
 * each gesture through onTouchDown, onTouchMove and onTouchUp, which share the start coordinates,
 * startPosition, viewSize and pinchStartDistance, and classify the gesture in touchAction.
 * Dragging rewrites hudLayoutParams.x and y. A long press turns later drags into resizing, and a
 * second finger switches to pinch scaling. Dropping the window more than half below the screen
 * bottom starts a timed slide that closes the HUD. The companion's savedX and savedY keep the last
 * dragged position for later instances, and the width is stored in PrefsStorage.
 */
package com.talnemex.libhud

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.os.Handler
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.talnemex.libapplication.BaseApplication
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.utils.DebugLog
import kotlin.math.abs
import kotlin.math.sqrt

open class BaseView(
    protected val hud: HudPlayerService,
    context: Context,
    requiredAbility: Boolean
) : ViewGroup(context) {
    /**
     * Gesture state: ActionClick on first touch, ActionMove once the finger moves more than 1 px,
     * ActionScale when a second finger lands, and ActionClose while the hide slide runs.
     */
    enum class TouchAction {
        ActionClick, ActionMove, ActionScale, ActionClose
    }

    private var touchAction: TouchAction = TouchAction.ActionClick
    private var touchDownTime = 0L
    private var touchStartRawY = 0f
    private var touchStartRawX = 0f
    protected val hudLayoutParams: WindowManager.LayoutParams
    private var windowManager: WindowManager? = null
    /**
     * Screen location of the view captured on its first layout. It stays null until then, so
     * position reports (0,0) before any layout.
     */
    private var windowOffset: IntArray? = null
    private var displayMetrics = DisplayMetrics()
    /**
     * Display density times 100 as an Int, for example 2.75 gives 275. Sizes use it as density * n
     * / 100 pixels, and it falls back to 100 when the reported density is not positive.
     */
    protected var density = 0
    private var longPressed = false
    private var hideStartTime = 0L
    private var hideStartY = 0
    private var zoomIconView: View? = null
    private val dimView: ColorOverlayView
    /**
     * Handler() binds to the Looper of the thread that constructs the view; the long-press,
     * hide-tick and dim-attach work all run there.
     */
    private val handler = Handler()
    /**
     * Kept as fields so removeCallbacks can cancel these exact instances.
     */
    private val longPressRunnable = Runnable { onLongPress(this@BaseView) }
    private val hideRunnable = Runnable { onHideTick(this@BaseView) }
    private var viewSize = Point()
    private var startPosition = Point()
    /**
     * Reference distance at gesture start; resize adds the change from it to the starting width.
     */
    private var pinchStartDistance = 0f
    protected fun getAction(): TouchAction {
        return touchAction
    }

    protected fun setAction(action: TouchAction) {
        touchAction = action
    }

    protected fun setWindowMng(mng: WindowManager?) {
        windowManager = mng
    }

    protected val windowMng: WindowManager?
        protected get() = windowManager

    open fun onResized() {}
    private fun onHideTick(view: BaseView) {
        view.animateHide()
    }

    /**
     * Runs 1500 ms after the first finger goes down unless onTouchUp cancels it. It acts only if
     * the gesture is still a click, that is, no move over 1 px and no second finger. Setting
     * longPressed makes later moves resize instead of drag, and the zoom icon shown here is
     * removed again in onTouchUp.
     */
    private fun onLongPress(view: BaseView) {
        if (view.touchAction == TouchAction.ActionClick) {
            view.longPressed = true
            view.zoomIconView?.visibility = VISIBLE
            view.addView(view.zoomIconView)
            view.requestLayout()
            view.invalidate()
        }
    }

    /**
     * Run from a post in init, so the overlay child is added after construction finishes.
     */
    private fun attachDimView(view: BaseView) {
        view.addView(view.dimView)
    }

    // Slides the HUD down past the bottom edge over one second, then closes it.
    private fun animateHide() {
        // Worked example: with hideStartY 500, heightPixels 1800 and t 500 ms, y = 500 + 1300 *
        // 500 / 1000 = 1150. The view re-posts itself every 100 ms, so the slide takes about ten
        // steps before it clears the dim and closes.
        val t = System.currentTimeMillis() - hideStartTime
        if (t < 1000) {
            hudLayoutParams.y =
                (hideStartY + (displayMetrics.heightPixels - hideStartY) * t / 1000).toInt()
            updateLayout()
            handler.postDelayed(hideRunnable, 100)
        } else {
            setViewAlpha(dimView, 0f)
            hud.close()
        }
    }

    protected val position: android.graphics.Point
        /**
         * Returns the current screen location minus the location recorded at first layout, which
         * is how far the view has moved since then.
         */
        protected get() {
            val out = android.graphics.Point()
            val location = IntArray(2)
            getLocationOnScreen(location)
            if (windowOffset != null) {
                out.x = location[0] - windowOffset!![0]
                out.y = location[1] - windowOffset!![1]
            }
            return out
        }

    /**
     * Any error from removeView, such as the view not being attached, is swallowed.
     */
    fun dismiss() {
        try {
            if (windowManager != null) windowManager!!.removeView(this)
        } catch (x: Throwable) {
        }
    }

    /**
     * true puts the window's top so that its bottom sits EDGE_OFFSET px above the
     * status-bar-adjusted height; false restores the last dragged y from savedY.
     */
    fun setAtBottom(yes: Boolean) {
        if (yes) hudLayoutParams.y =
            displayMetrics.heightPixels - (hudLayoutParams.height + EDGE_OFFSET) else hudLayoutParams.y =
            savedY
        updateLayout()
    }

    /**
     * Metrics are re-read on every layout pass. The zoom icon is a centred square 55/100 of
     * density, so density 275 gives w = 151 px, and the dim view covers the whole view.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        updateMetrics()
        if (windowOffset == null) {
            windowOffset = IntArray(2)
            getLocationOnScreen(windowOffset)
        }
        val w = density * 55 / 100
        val x = (width - w) / 2
        val y = (height - w) / 2
        zoomIconView?.layout(x, y, x + w, y + w)
        dimView.layout(0, 0, width, height)
    }

    /**
     * Pointer index 0 starts a new gesture as a click candidate, arms the long-press timer and
     * stops any running hide slide.
     */
    private fun onTouchDown(event: MotionEvent, i: Int, params: WindowManager.LayoutParams) {
        DebugLog.log(this@BaseView, "onTouchEvent ACTION_DOWN x:" + event.x + " y: " + event.y + " count:" + event.pointerCount + " pointerIndex: " + i)
        viewSize.x = width
        viewSize.y = height
        if (i == 0) {
            touchAction = TouchAction.ActionClick
            touchDownTime = System.currentTimeMillis()
            // Raw coordinates are truncated to whole pixels, so move deltas come out as integers.
            touchStartRawX = event.rawX.toInt().toFloat()
            touchStartRawY = event.rawY.toInt().toFloat()
            startPosition = Point(params.x, params.y)
            longPressed = false
            val ww: Int = (touchStartRawX - startPosition.x).toInt()
            val hh: Int = (touchStartRawY - startPosition.y).toInt()
            // This is the distance from the window origin to the finger, the reference for
            // long-press resizing. For a touch at (300,400) with the window at (100,100):
            // sqrt(200² + 300²) ≈ 360.6.
            pinchStartDistance = sqrt((ww * ww + hh * hh).toDouble()).toFloat()
            handler.postDelayed(longPressRunnable, 1500)
            handler.removeCallbacks(hideRunnable)
        } else {
            touchAction = TouchAction.ActionScale
            // Converts the extra pointer's view-local position to screen coordinates, using the
            // primary pointer's offset between local and raw coordinates.
            val x = event.getX(i) - (event.x - event.rawX)
            val y = event.getY(i) - (event.y - event.rawY)
            val dx = event.rawX - x
            val dy = event.rawY - y
            pinchStartDistance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
            DebugLog.log(this@BaseView, "onTouchEvent ACTION_DOWN x:$x y:$y d:$pinchStartDistance")
        }
    }

    private fun onTouchMove(event: MotionEvent, params: WindowManager.LayoutParams) {
        if (touchAction == TouchAction.ActionClick || touchAction == TouchAction.ActionMove) {
            val ww = (event.rawX - touchStartRawX).toInt()
            val hh = (event.rawY - touchStartRawY).toInt()
            // A move over 1 px on either axis turns a click into a move; the threshold is never
            // undone during the gesture.
            if (abs(ww) > 1 || abs(hh) > 1) touchAction = TouchAction.ActionMove
            if (longPressed) {
                // Resizing is skipped whenever either axis delta is exactly zero.
                if (ww == 0 || hh == 0) return
                val i = (event.rawX - startPosition.x).toInt()
                val i1 = (event.rawY - startPosition.y).toInt()
                resize(sqrt((i * i + i1 * i1).toFloat()))
            } else {
                // Left, top and right are clamped, and the top may reach -statusBarHeight. The
                // bottom is left free so the window can be dragged off the screen.
                params.x = startPosition.x + ww
                params.y = startPosition.y + hh
                if (params.x < 0) params.x = 0
                if (params.y < -statusBarHeight) params.y = -statusBarHeight
                if (params.x + params.width > displayMetrics.widthPixels) params.x =
                    displayMetrics.widthPixels - params.width
                // Fade in the overlay as the HUD is dragged below the screen bottom.
                var a: Float = 0f
                if (params.y + params.height > displayMetrics.heightPixels) {
                    var d: Int = params.y + params.height - displayMetrics.heightPixels
                    // The first tenth of the height that hangs below the bottom causes no dimming;
                    // beyond that, alpha grows linearly up to 2/3. With height 600 and overhang
                    // 200: d = 140 and a = 140 / 300 * 2/3 ≈ 0.31. The cap is reached at an
                    // overhang of 360.
                    if (d > params.height / 10) {
                        d -= params.height / 10
                        a = (d / (params.height.toFloat() / 2) * ((2f / 3)))
                        if (a > ((2f / 3))) a = (2f / 3)
                    }
                }
                setViewAlpha(dimView, a)
                updateLayout()
            }
        } else if (touchAction == TouchAction.ActionScale && event.pointerCount > 1) {
            // Pinch distance is measured between pointer index 1 and the primary pointer's raw
            // position; resize compares it with pinchStartDistance.
            val x = event.getX(1) - (event.x - event.rawX)
            val y = event.getY(1) - (event.y - event.rawY)
            val dx = event.rawX - x
            val dy = event.rawY - y
            resize(sqrt(dx * dx + dy * dy))
        }
    }

    private fun onTouchUp(params: WindowManager.LayoutParams) {
        // A move that ends within 200 ms of touch-down counts as a click. Because this runs before
        // the overhang check, a quick flick never starts the hide slide.
        if (touchAction == TouchAction.ActionMove && System.currentTimeMillis() - touchDownTime < 200) touchAction =
            TouchAction.ActionClick
        if (params.y + params.height > displayMetrics.heightPixels) {
            // A move that leaves more than half the height below the bottom closes the HUD.
            // Anything less snaps the window back to the bottom edge and clears the dim.
            if (touchAction == TouchAction.ActionMove && params.y + params.height - displayMetrics.heightPixels > params.height / 2) {
                hideStartY = params.y
                hideStartTime = System.currentTimeMillis()
                handler.post(hideRunnable)
                touchAction = TouchAction.ActionClose
            } else {
                params.y = displayMetrics.heightPixels - params.height
                setViewAlpha(dimView, 0f)
            }
        }
        // Only drags update the shared saved position; clicks, resizes and closes leave it
        // unchanged.
        if (touchAction == TouchAction.ActionMove) {
            savedX = params.x
            savedY = params.y
        }
        handler.removeCallbacks(longPressRunnable)
        zoomIconView?.visibility = INVISIBLE
        removeView(zoomIconView)
        updateLayout()
    }

    /**
     * Keeps the window inside the status-bar-adjusted screen; only the top may extend up to
     * statusBarHeight above 0.
     */
    private fun clampToScreen() {
        if (hudLayoutParams.x < 0) hudLayoutParams.x = 0
        if (hudLayoutParams.y < -statusBarHeight) hudLayoutParams.y = -statusBarHeight
        if (hudLayoutParams.x + hudLayoutParams.width > displayMetrics.widthPixels) hudLayoutParams.x = displayMetrics.widthPixels - hudLayoutParams.width
        if (hudLayoutParams.y + hudLayoutParams.height > displayMetrics.heightPixels) hudLayoutParams.y = displayMetrics.heightPixels - hudLayoutParams.height
    }

    fun resize(delta: Float) {
        try {
            // The width grows by the change in finger distance and is clamped to between density *
            // 140 / 100 and the screen width. The height keeps the starting aspect ratio. Example:
            // viewSize 400x225, pinchStartDistance 300 and delta 380 give width 480 and height 480
            // * 225 / 400 = 270.
            hudLayoutParams.width = viewSize.x + (delta - pinchStartDistance).toInt()
            if (hudLayoutParams.width > displayMetrics.widthPixels) hudLayoutParams.width =
                displayMetrics.widthPixels else if (hudLayoutParams.width < density * 140 / 100) hudLayoutParams.width =
                density * 140 / 100
            hudLayoutParams.height = hudLayoutParams.width * viewSize.y / viewSize.x
            // If the kept ratio would exceed the screen height, the height is capped and the width
            // is recomputed from the same ratio.
            if (hudLayoutParams.height > displayMetrics.heightPixels) {
                hudLayoutParams.height = displayMetrics.heightPixels
                hudLayoutParams.width =
                    hudLayoutParams.height * viewSize.x / viewSize.y
            }
            // The position is reset to where the gesture started before clamping, so resizing does
            // not drift the window.
            hudLayoutParams.x = startPosition.x
            hudLayoutParams.y = startPosition.y
            clampToScreen()
            if (windowManager != null) windowManager!!.updateViewLayout(
                this,
                hudLayoutParams
            )
            onResized()
            PrefsStorage.putInt(SAVE_KEY_WIDTH, hudLayoutParams.width)
        } catch (x: Throwable) {
            // Any exception, including division by a zero starting width or height, closes the
            // HUD.
            hud.close()
        }
        DebugLog.log(this@BaseView, "onTouchEvent RESIZE d:" + (delta - pinchStartDistance).toInt())
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Gestures with three or more pointers go to the default handling.
        if (event.pointerCount > 2) {
            return super.onTouchEvent(event)
        }
        val params = hudLayoutParams
        val action = event.action and MotionEvent.ACTION_MASK
        val pointerIndex =
            if (android.os.Build.VERSION.SDK_INT >= 8) event.action and MotionEvent.ACTION_POINTER_INDEX_MASK shr MotionEvent.ACTION_POINTER_INDEX_SHIFT else 0
        when (action) {
            // After masking, ACTION_POINTER_1_DOWN equals ACTION_POINTER_DOWN, so every extra
            // finger reaches onTouchDown with its own index. ACTION_POINTER_UP ends the whole
            // gesture just as ACTION_UP does.
            MotionEvent.ACTION_POINTER_1_DOWN, MotionEvent.ACTION_DOWN -> onTouchDown(
                event,
                pointerIndex,
                params
            )
            MotionEvent.ACTION_MOVE -> onTouchMove(event, params)
            MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> onTouchUp(params)
        }
        // Returning true keeps the rest of the touch stream coming to this view.
        return true
    }

    fun setViewAlpha(view: View, alpha: Float) {
        try {
            view.alpha = alpha
        } catch (ignore: Throwable) {
        }
    }

    fun updateMetrics() {
        if (windowManager != null) {
            val defaultDisplay = windowManager!!.defaultDisplay
            if (defaultDisplay != null) defaultDisplay.getMetrics(displayMetrics)
        }
        // displayMetrics is refilled from the display first, so the status-bar subtraction below
        // applies to a fresh height, and every vertical bound in this class excludes the status
        // bar.
        density =
            if (displayMetrics.density <= 0.0f) 100 else (displayMetrics.density * 100).toInt()
        displayMetrics.heightPixels -= statusBarHeight
    }

    /**
     * Pushes hudLayoutParams to the window manager and redraws; any failure closes the HUD.
     */
    fun updateLayout() {
        try {
            if (windowManager != null) windowManager!!.updateViewLayout(
                this@BaseView,
                hudLayoutParams
            )
            requestLayout()
            invalidate()
        } catch (x: Throwable) {
            hud.close()
        }
    }

    companion object {
        /**
         * Shared by all instances. The layout options come once from the application resources,
         * and savedX and savedY at -1 mean no position has been saved yet.
         */
        private var statusBarHeight = 0
        private val bottomAligned: Boolean
        private val endAligned: Boolean
        private val widthDivider: Int
        private val EDGE_OFFSET: Int
        private const val SAVE_KEY_WIDTH = "HUD_WIDTH"
        var savedX = -1
            private set
        private var savedY = -1
        val defaultHeight = 400

        init {
            bottomAligned =
                BaseApplication.instance.resources.getBoolean(R.bool.bottomAligned)
            endAligned = BaseApplication.instance.resources.getBoolean(R.bool.endAligned)
            widthDivider = BaseApplication.instance.resources.getInteger(R.integer.widthDivider)
            EDGE_OFFSET = BaseApplication.instance.resources.getInteger(R.integer.edgeOffset)
        }
    }

    init {
        // The status bar height is looked up through the framework dimen only while it is still 0;
        // a result of 0 means it is looked up again for the next view.
        if (statusBarHeight == 0) {
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            statusBarHeight =
                if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else 0
        }
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        updateMetrics()
        // Swaps the dimensions so that widthPixels is always the longer side.
        if (displayMetrics.widthPixels < displayMetrics.heightPixels) displayMetrics.widthPixels = displayMetrics.heightPixels.also { displayMetrics.heightPixels = displayMetrics.widthPixels }
        val width = PrefsStorage.getInt(
            SAVE_KEY_WIDTH,
            displayMetrics.widthPixels / widthDivider
        )
        // The height matches the screen's aspect ratio. For example, 2400x1080 with a widthDivider
        // of 3 and no stored width gives 800x360.
        val height = displayMetrics.heightPixels * width / displayMetrics.widthPixels
        // TYPE_APPLICATION_OVERLAY is the overlay type required from API 26.
        val type =
            if (android.os.Build.VERSION.SDK_INT < 26) WindowManager.LayoutParams.TYPE_SYSTEM_ALERT else WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        // NOT_TOUCH_MODAL and NOT_FOCUSABLE let outside touches and key input reach the windows
        // underneath.
        val flags = (if (requiredAbility) WindowManager.LayoutParams.FLAG_SECURE else 0) or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // On first use both x and y start at widthPixels / EDGE_OFFSET.
        if (savedX < 0) {
            savedX = displayMetrics.widthPixels / EDGE_OFFSET
            savedY = savedX
        }
        hudLayoutParams = WindowManager.LayoutParams(width, height, savedX, savedY, type, flags, PixelFormat.TRANSLUCENT)
        clampToScreen()
        hudLayoutParams.gravity = (if (bottomAligned) Gravity.BOTTOM else Gravity.TOP) or
                if (endAligned) Gravity.END else Gravity.START
        hudLayoutParams.title = "HUD"
        zoomIconView = View(context)
        zoomIconView?.setBackgroundResource(android.R.drawable.ic_menu_zoom)
        dimView = ColorOverlayView(context, Color.BLACK)
        setViewAlpha(dimView, 0f)
        // Posted, so the dim view is added only after the constructor has returned.
        handler.post { attachDimView(this@BaseView) }
    }
}
