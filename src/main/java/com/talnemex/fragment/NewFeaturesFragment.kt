/*
 * Runs a fullscreen onboarding pager over the FeaturesHelper list, with one FeaturePageFragment
 * per feature and a single button whose label and action depend on the page. onPageSelected
 * updates the indicator, the button text and the swipe rule, and the button's click and key
 * listeners move between pages or finish. On the page whose feature matches R.attr.feature_name,
 * moving on first opens the overlay permission request with code 1, and handleActivityResult
 * advances the pager when that result returns. The page is saved under "page" and restored when
 * the view is rebuilt.
 */
package com.talnemex.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.app.TvApplication
import com.talnemex.libcommonutils.PrefsStorage
import com.talnemex.smartphone.R
import com.talnemex.utils.FeaturesHelper
import com.talnemex.utils.Log
import com.talnemex.utils.OverlayPermissionHelper
import com.talnemex.utils.ScreenDialogsHolder
import com.talnemex.widgets.PageIndicator
import com.talnemex.widgets.SwipeInterceptingViewPager

/**
 * Fullscreen pager that presents the new features one page at a time.
 * On the page of the feature that needs it, the overlay (draw over other apps) permission is requested;
 * its result is passed back through [handleActivityResult].
 */
class NewFeaturesFragment : Fragment(), ViewPager.OnPageChangeListener {
    /**
     * Page to show when the view is built. It comes from saved state and defaults to 0.
     */
    private var currentPage: Int = 0
    private lateinit var pager: SwipeInterceptingViewPager
    private val featuresHelper: FeaturesHelper = FeaturesHelper()
    private lateinit var nextLastButton: Button
    private lateinit var pageIndicator: PageIndicator
    /**
     * Created in onCreate only when an activity is attached. handleActivityResult uses it for the
     * denial alert.
     */
    private lateinit var dialogHolder: ScreenDialogsHolder

    interface FinishCallback {
        fun onFinish()
    }

    /**
     * Marks the features as seen before telling the host. If the activity does not implement
     * FinishCallback, only the mark is stored.
     */
    private fun finishOnboarding() {
        featuresHelper.markFeaturesSeen()
        (activity as? FinishCallback)?.onFinish()
    }

    private fun goToNextPage() {
        pager.currentItem = pager.currentItem + 1
    }

    /**
     * On the last index this finishes instead of advancing. For example, with 3 features index 2
     * finishes, while index 0 or 1 moves on.
     */
    private fun nextPageOrFinish() {
        if (pager.currentItem < featuresHelper.features.size - 1) goToNextPage()
        else finishOnboarding()
    }

    private fun goToPreviousPage() {
        pager.currentItem = pager.currentItem - 1
    }

    /**
     * True only when all of these hold: the page's featureName equals the entry name of the
     * resource R.attr.feature_name resolves to, the device runs API 23 or later, and drawing over
     * other apps is not yet allowed. An out-of-range position gives a null feature and therefore
     * false.
     */
    private fun needsOverlayPermission(position: Int): Boolean {
        val featureInfo = featuresHelper.features.getOrNull(position)
        val typedValue = TypedValue()
        resources.getValue(R.attr.feature_name, typedValue, true)
        if (featureInfo?.featureName == resources.getResourceEntryName(typedValue.resourceId)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    !Settings.canDrawOverlays(activity) && activity?.packageName != null) {
                return true
            }
        }
        return false
    }

    /**
     * Does nothing when no activity is attached or the activity is finishing. Request code 1 is
     * the value handleActivityResult checks for.
     */
    private fun requestOverlayPermission() {
        Log.debugFor(this, "try to request overlay")
        activity?.takeIf { !it.isFinishing }?.let {
            Log.debugFor(this, "requesting overlay")
            OverlayPermissionHelper.requestOverlayPermission(it, 1)
        }
    }

    /**
     * Runs for every selected page. On a page that needs the permission, the first right swipe
     * while permission is missing swaps in a handler that always returns false and opens the
     * request. Later swipes stay blocked until the next onPageSelected installs a new handler.
     * Other pages clear the handler.
     */
    private fun setSwipeHandler(position: Int) {
        if (needsOverlayPermission(position)) {
            pager.rightSwipeHandler = {
                if (needsOverlayPermission(position)) {
                    // Do not allow user to keep swiping on a page where overlay permission required,
                    // until permission is actually granted
                    pager.rightSwipeHandler = { false }
                    requestOverlayPermission()
                    false
                    // Otherwise swiping should be handled like by default
                } else true
            }
        } else {
            pager.rightSwipeHandler = null
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    /**
     * Stores the pager position so onCreateView can reopen the same page.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("page", pager.currentItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * Returns true only for request code 1. The pager advances whether or not permission was
     * granted. Afterwards a denial shows an alert, while a grant, or any API below 23, stores
     * background_playing as true.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        Log.debugFor(this, "handleActivityResult requestCode=$requestCode resultCode=$resultCode data=$data")
        return if (requestCode == 1) {
            nextPageOrFinish()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                dialogHolder.showAlertByState(AlertDialogState(
                        message = resources.getString(R.string.watching_background_videos_disabled),
                        positiveButton = resources.getString(R.string.ok_button)))
                Log.debugFor(this, "permission not granted")
            } else {
                Log.debugFor(this, "permission granted")
                PrefsStorage.putBoolean("background_playing", true)
            }
            true
        } else false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let {
            dialogHolder = ScreenDialogsHolder(it, it)

            it.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * The button label is finish on the last index, skip at or above requiredPageCount, and next
     * otherwise. For example, 4 features with a required count of 2 give next, next, skip, finish.
     * A zero colorIndicator keeps the current indicator color. Focus moves to the button so D-pad
     * keys reach its key listener.
     */
    override fun onPageSelected(position: Int) {
        setSwipeHandler(position)
        val indicatorColor = featuresHelper.features[position].colorIndicator
        val stringId = if (position == featuresHelper.features.size - 1) R.string.finish else if (position >= requiredPageCount) R.string.skip else R.string.next
        pageIndicator.setCurrentPage(position, false)
        if (indicatorColor != 0) {
            pageIndicator.setActiveIndicatorColor(ContextCompat.getColor(TvApplication.getInstance().applicationContext, indicatorColor))
        }
        nextLastButton.setText(stringId)
        nextLastButton.requestFocus()
        nextLastButton.visibility = View.VISIBLE
    }

    /**
     * Runs after onCreateView, so it only updates the field; the pager has already been
     * positioned.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        currentPage = savedInstanceState?.getInt("page", 0) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_new_features, container, false)
        nextLastButton = view.findViewById(R.id.next_button_last)
        // Only key-down events are handled. Right moves on through nextPageOrFinish, or requests
        // the permission first, so it never skips. Left steps back one page.
        nextLastButton.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                        nextLastButton.performClick()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        if (needsOverlayPermission(pager.currentItem)) requestOverlayPermission() else nextPageOrFinish()
                        true
                    }
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        goToPreviousPage()
                        true
                    }
                    else -> false
                }
            } else false
        }
        // Before the required page count a click advances; from that index on it finishes at once,
        // which matches the skip label. The permission page takes the click until permission is
        // granted.
        nextLastButton.setOnClickListener {
            val position = pager.currentItem

            if (needsOverlayPermission(position)) {
                Log.debugFor(this, "requesting overlay")
                requestOverlayPermission()
            } else if (position < resources.getInteger(R.integer.required_page_count)) {
                nextPageOrFinish()
            } else {
                finishOnboarding()
            }
        }
        val container = view.findViewById<ViewGroup>(R.id.new_features)
        // Drawable background in case of no custom background color
        if (container.background == null) {
            val initialColor = ContextCompat.getColor(container.context, R.color.gradient_start)
            container.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    initialColor, darkenColor(darkenColor(initialColor))))
        }
        val pagesCount = featuresHelper.features.size
        // Initial label before any page is selected: a single page shows finish, and a required
        // count of 0 shows skip.
        val stringId = if (pagesCount == 1) R.string.finish else if (requiredPageCount == 0) R.string.skip else R.string.next
        nextLastButton.setText(stringId)
        nextLastButton.visibility = View.VISIBLE

        pager = view.findViewById(R.id.pager)

        // With no features, no adapter, indicator or page listener is set up.
        if (pagesCount != 0) {
            pageIndicator = view.findViewById(R.id.page_indicator)
            pageIndicator.setPages(pagesCount)

            val fragmentManager = childFragmentManager
            // Pages live in the child fragment manager, so they follow this fragment's lifecycle.
            pager.adapter = FeaturesPagerAdapter(pagesCount, this, fragmentManager)
            val indicatorColor = featuresHelper.features[0].colorIndicator
            pageIndicator.setCurrentPage(0, false)
            if (indicatorColor != 0) {
                pageIndicator.setActiveIndicatorColor(ContextCompat.getColor(pageIndicator.context, indicatorColor))
            }
            pager.addOnPageChangeListener(this)
            // The saved bundle takes precedence over the field.
            currentPage = savedInstanceState?.getInt("page", currentPage) ?: currentPage
            pager.setCurrentItem(currentPage, false)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        pager.removeOnPageChangeListener(this)
        activity?.let { it.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN) }
    }

    /**
     * Only the visible page is resumed. getItem builds a page from the feature at that index, and
     * FragmentPagerAdapter calls it only when the page is not already in the manager.
     */
    class FeaturesPagerAdapter(private val pageCount: Int, private val fragment: NewFeaturesFragment, fm: FragmentManager)
        : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = pageCount
        override fun getItem(position: Int) =
                FeaturePageFragment.newInstance(fragment.featuresHelper.features[position])
    }

    companion object {
        /**
         * Read once from application resources when the companion is first used, not once per
         * fragment.
         */
        private val requiredPageCount = TvApplication.getInstance().resources.getInteger(R.integer.required_page_count)

        /**
         * Scales red, green and blue by 0.7 and truncates, keeping alpha. For example, a channel
         * of 255 becomes 178, and 124 after a second pass.
         */
        private fun darkenColor(color: Int): Int {
            val factor = 0.7f

            val a = Color.alpha(color)
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)

            return Color.argb(a,
                    Math.max((r * factor).toInt(), 0),
                    Math.max((g * factor).toInt(), 0),
                    Math.max((b * factor).toInt(), 0))
        }
    }
}
