/*
 * Drives an overlay on the player that either explains why content cannot play (subscription, age
 * check, EULA, purchase, platform restriction, unavailability) or offers a play button with watch
 * progress, plus a reminder button for future events. The entry point is updateState: for an idle,
 * unblocked player it refreshes the reminder and the availability state, then stores the idle flag
 * and the controller state. Those flags are observable properties, and a changed value re-runs the
 * visibility check. Button taps dispatch on the current overlayState to the constructor callbacks
 * or the router. A purchase with several options opens a dialog whose PurchaseOptionsHolder is
 * rebound on each state change and is closed once the state no longer carries purchases.
 */
package com.talnemex.v3.holders

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.talnemex.kotlin.extensions.view.inflate
import com.talnemex.kotlin.extensions.view.setTextOrGone
import com.talnemex.kotlin.extensions.view.setTextResOrGone
import com.talnemex.kotlin.extensions.view.setVisible
import com.talnemex.smartphone.R
import com.talnemex.smartphone.options.ContentWithAvailabilityState
import com.talnemex.smartphone.screens.player.online.PlayerContent
import com.talnemex.smartphone.screens.player.state.ControlsState
import com.talnemex.smartphone.screens.player.state.PlayerControllerState
import com.talnemex.v3.items.EventType
import com.talnemex.v3.items.ProgramEventInfoItem
import com.talnemex.v3.items.WatchAvailabilityState
import com.talnemex.v3.navigation.Router
import com.talnemex.widgets.AppCompatProgressBar
import com.talnemex.widgets.AutoResizeTextView
import com.talnemex.widgets.BaseImageView
import com.talnemex.widgets.DonutProgressNoText
import kotlin.properties.Delegates

class PlayerAccessibilityOverlayHolder(
    playerRoot: View,
    private val router: Router,
    private val onAdultCheckAccepted: () -> Unit,
    private val onAdultCheckDeclined: () -> Unit,
    private val ouEulaAccepted: () -> Unit,
    private val play: () -> Unit,
    private val onReminderClick: (info: ProgramEventInfoItem?) -> Unit,
    private val goToProducts: () -> Unit,
    private val goToRents: () -> Unit,
    private val goToPurchases: () -> Unit,
    private val goToSeasonsPurchaseOptions: () -> Unit
) {
    /**
     * Last content passed to updateReminder, compared with == so that identical content does not
     * rebind the reminder views or replace the click listener.
     */
    private var content: PlayerContent<*>? = null
    /**
     * Non-null only while the purchase dialog is showing; it also stops a second dialog from
     * opening.
     */
    private var purchaseDialog: AlertDialog? = null
    /**
     * Created and cleared together with purchaseDialog.
     */
    private var purchaseOptionsHolder: PurchaseOptionsHolder? = null

    /**
     * Every view below is looked up once from this root, so the layout must contain each of these
     * ids.
     */
    private val accessibilityRoot = playerRoot.findViewById<ConstraintLayout>(R.id.accessibilityControlsFrame)
    private val message: AutoResizeTextView = accessibilityRoot.findViewById(R.id.message)
    private val positiveButton: AppCompatButton = accessibilityRoot.findViewById(R.id.positive)
    private val negativeButton: AppCompatButton = accessibilityRoot.findViewById(R.id.negative)
    private val platformRestrictionLogo: BaseImageView = accessibilityRoot.findViewById(R.id.platformRestrictionLogo)
    private val loadingIndicator: AppCompatProgressBar = accessibilityRoot.findViewById(R.id.progress)
    private val watchProgress: DonutProgressNoText = accessibilityRoot.findViewById(R.id.watchProgress)
    private val watchProgressText: TextView = accessibilityRoot.findViewById(R.id.watchProgressText)
    private val playButton: ImageView = accessibilityRoot.findViewById(R.id.playButton)
    private val reminderButton: ImageView = accessibilityRoot.findViewById(R.id.reminderButton)
    private val reminderText: TextView = accessibilityRoot.findViewById(R.id.reminderText)
    /**
     * All four use observe, so assigning a different value re-runs update(); update does not read
     * isFullscreen, so changing it only recomputes the same visibility.
     */
    var playerIsIdle by observe(true)
    var isFullscreen by observe(false)
    var isMaximized by observe(false)
    var lastState by observe<PlayerControllerState?>(null)
    /**
     * The starting state before any idle update; both click handlers fall through to their else
     * branch for it.
     */
    private var overlayState: WatchAvailabilityState = WatchAvailabilityState.Unavailable()

    init {
        // Lets link spans in the message text respond to taps.
        message.movementMethod = LinkMovementMethod.getInstance()
        playButton.setOnClickListener { play() }
        // Only the adult-check state gets a negative label, so this is the only state with a
        // negative action.
        negativeButton.setOnClickListener {
            when (overlayState) {
                is WatchAvailabilityState.AdultCheckRequired -> onAdultCheckDeclined()
                else -> Unit
            }
        }
        positiveButton.setOnClickListener {
            // Copies the property into a local val so the smart cast to PurchaseRequired holds
            // when it is passed to handlePurchaseClick; a mutable property cannot be smart cast.
            when (val overlayState = overlayState) {
                is WatchAvailabilityState.UnpaidSubscription -> router.showSubscriptions()
                is WatchAvailabilityState.AdultCheckRequired -> onAdultCheckAccepted()
                is WatchAvailabilityState.EulaAcceptanceRequired -> ouEulaAccepted()
                is WatchAvailabilityState.WithPurchases.PurchaseRequired -> handlePurchaseClick(overlayState)
                else -> Unit
            }
        }
    }

    /**
     * With several options a chooser dialog opens; otherwise the first non-null option wins, in
     * the order subscription products, purchase, rent, seasons. For example, if only rent is set,
     * goToRents runs; if none is set, nothing happens.
     */
    private fun handlePurchaseClick(state: WatchAvailabilityState.WithPurchases.PurchaseRequired) {
        if (state.options.hasMultipleOptions) {
            showPurchaseOptions()
        } else {
            when {
                state.options.subscription?.products != null -> goToProducts()
                state.options.purchase != null -> goToPurchases()
                state.options.rent != null -> goToRents()
                state.options.seasons != null -> goToSeasonsPurchaseOptions()
            }
        }
    }

    // The overlay is shown only for an idle player that is maximized or paused in playback,
    // and not while the related content panel is expanded.
    private fun update() {
        // Example: not maximized, an ActivePlaybackState, idle, and related content collapsed
        // gives visible; the same inputs with the related panel expanded give hidden.
        accessibilityRoot.setVisible(
            (isMaximized || overlayState is WatchAvailabilityState.ActivePlaybackState) &&
                playerIsIdle &&
                (lastState?.controlsState as? ControlsState.VisibleControls.OptionsControls.ExpandedControls)?.isRelatedExpanded != true
        )
    }

    private fun updateOverlayState(state: WatchAvailabilityState) {
        // Repeated updateState calls with an equal availability state skip rebinding the views and
        // the dialog.
        if (overlayState == state) return
        overlayState = state
        // Runs after the assignment because visibility depends on whether the new state is an
        // ActivePlaybackState.
        update()
        // The spinner shows only for Loading, which has no message or buttons of its own.
        loadingIndicator.setVisible(state == WatchAvailabilityState.Loading)
        platformRestrictionLogo.setVisible(state is WatchAvailabilityState.RestrictedForPlatform)
        negativeButton.setTextResOrGone(overlayState.negativeButtonText)
        positiveButton.setTextResOrGone(overlayState.positiveButtonText)
        message.setTextOrGone(buildMessage(state))
        // The donut and its caption appear only when the playback state has a progress value; it
        // is converted with toInt before it is set and formatted.
        watchProgress.setVisible((state as? WatchAvailabilityState.ActivePlaybackState)?.progress != null)
        watchProgressText.setVisible((state as? WatchAvailabilityState.ActivePlaybackState)?.progress != null)
        (state as? WatchAvailabilityState.ActivePlaybackState)?.progress?.toInt()?.let {
            watchProgress.progress = it
            watchProgressText.text = formatString(R.string.account_watch_history_viewed, it)
        }
        playButton.setVisible(state is WatchAvailabilityState.ActivePlaybackState)
        // Keeps an open purchase dialog in step with the new state.
        updatePurchaseOptions()
    }

    private fun updateReminder(contentWithAvailabilityState: PlayerContent<*>?) {
        if (content == contentWithAvailabilityState) return
        content = contentWithAvailabilityState
        // Only Event content can carry an event; any other content hides both reminder views.
        val event = (content as? PlayerContent.Event)?.item?.event
        when (event?.type) {
            EventType.FUTURE_WITH_REMINDER -> {
                showReminder(R.drawable.ic_current_program_set, R.string.player_reminder_is_set)
            }
            EventType.FUTURE -> {
                showReminder(R.drawable.ic_current_program_unset, R.string.player_reminder_set)
            }
            else -> {
                reminderButton.setVisible(false)
                reminderText.setVisible(false)
            }
        }
        // The listener is replaced on each content change so that it captures this content's
        // event; without an event a tap does nothing.
        reminderButton.setOnClickListener {
            if (event != null) {
                onReminderClick(event.info)
            }
        }
    }

    fun updateState(state: PlayerControllerState, contentWithAvailabilityState: ContentWithAvailabilityState) {
        // A non-null blocking type counts as not idle, so the overlay content is not refreshed and
        // playerIsIdle becomes false, which hides the overlay.
        val isIdle = state is PlayerControllerState.Idle && state.blockingType == null
        if (isIdle) {
            updateReminder(contentWithAvailabilityState.content)
            updateOverlayState(contentWithAvailabilityState.watchAvailability)
        }
        // Assigned on every call, idle or not, after the overlay state is refreshed, so the
        // observer's update() sees the new availability state.
        playerIsIdle = isIdle
        lastState = state
    }

    private fun showPurchaseOptions() {
        if (purchaseDialog != null) return
        // The dialog body is built from the purchase-options layout and handed to a fresh holder.
        val container = accessibilityRoot.inflate(R.layout.dialog_pmp)
        purchaseOptionsHolder = PurchaseOptionsHolder(container, goToProducts, goToRents, goToPurchases, goToSeasonsPurchaseOptions).apply {
            bindOptions(overlayState as? WatchAvailabilityState.WithPurchases)
        }

        purchaseDialog = AlertDialog.Builder(accessibilityRoot.context)
            .setTitle(R.string.popup_title_buyOptions)
            .setView(container)
            .setNegativeButton(R.string.popup_btn_cancel, null)
            .setOnDismissListener {
                purchaseDialog = null
                purchaseOptionsHolder = null
            }.show()
        // Rebinds with the current state straight away and closes the dialog if that state is no
        // longer WithPurchases.
        updatePurchaseOptions()
    }

    private fun updatePurchaseOptions() {
        if (purchaseDialog != null) {
            purchaseOptionsHolder?.bindOptions(overlayState as? WatchAvailabilityState.WithPurchases)
            // Any state outside the WithPurchases family, for example Loading, closes the dialog.
            if (overlayState !is WatchAvailabilityState.WithPurchases) {
                dismissPurchaseDialog()
            }
        }
    }

    /**
     * Labels match the branches of the positive button's click listener; null means the state has
     * no positive action.
     */
    @get:StringRes
    private val WatchAvailabilityState.positiveButtonText: Int?
        get() = when (this) {
            is WatchAvailabilityState.UnpaidSubscription -> R.string.action_subscribe
            is WatchAvailabilityState.AdultCheckRequired -> R.string.popup_btn_yes
            is WatchAvailabilityState.EulaAcceptanceRequired -> R.string.action_OK
            is WatchAvailabilityState.WithPurchases.PurchaseRequired -> R.string.popup_btn_buy
            else -> null
        }

    /**
     * Only the adult check has a decline action.
     */
    @get:StringRes
    private val WatchAvailabilityState.negativeButtonText: Int?
        get() = when (this) {
            is WatchAvailabilityState.AdultCheckRequired -> R.string.popup_btn_no
            else -> null
        }

    /**
     * Null leaves the message empty for states such as Loading or active playback. Platforms are
     * joined with joinToString's default ", " separator, so two platforms become one
     * comma-separated string.
     */
    private fun buildMessage(state: WatchAvailabilityState): CharSequence? = when (state) {
        is WatchAvailabilityState.UnpaidSubscription -> resolveString(R.string.player_err_subscribe)
        is WatchAvailabilityState.AdultCheckRequired -> formatString(R.string.player_err_adult_check, state.minAge)
        is WatchAvailabilityState.EulaAcceptanceRequired -> state.message
        is WatchAvailabilityState.WithPurchases.PurchaseRequired -> resolveString(R.string.player_err_rent)
        is WatchAvailabilityState.RestrictedForPlatform -> formatString(R.string.player_err_platform_restricted, state.platforms.joinToString())
        is WatchAvailabilityState.Unavailable -> state.message
        else -> null
    }

    /**
     * Resolves strings through the overlay root's resources.
     */
    private fun resolveString(@StringRes stringRes: Int): String = accessibilityRoot.resources.getString(stringRes)

    /**
     * Varargs are spread into getString as format arguments, so the count and types must match the
     * placeholders in the string.
     */
    private fun formatString(@StringRes stringRes: Int, vararg args: Any): String = accessibilityRoot.resources.getString(stringRes, *args)

    private fun dismissPurchaseDialog() {
        // The reference is also cleared here rather than left only to the dismiss listener.
        purchaseDialog?.dismiss()
        purchaseDialog = null
    }

    /**
     * Shows the button with the given icon and sets the caption via setTextResOrGone; hiding both
     * views happens only in updateReminder's else branch.
     */
    private fun showReminder(@DrawableRes icon: Int, @StringRes textStringRes: Int) {
        reminderButton.apply {
            setImageResource(icon)
            setVisible(true)
        }
        reminderText.setTextResOrGone(textStringRes)
    }

    // Delegate that runs [onChange] only when the assigned value differs from the previous one.
    private fun <T> observe(
        initialValue: T,
        onChange: () -> Unit = ::update
    ) = Delegates.observable(initialValue) { _, old, new ->
        if (old != new)
            onChange()
    }
}
