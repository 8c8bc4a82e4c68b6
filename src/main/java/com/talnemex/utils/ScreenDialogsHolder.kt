/*
 * Keeps at most one dialog open for an activity screen and remembers the state it was shown for,
 * so a repeated request with a matching state updates or keeps the open dialog instead of stacking
 * a new one. Alerts go through showAlertOnce and bottom sheets through showOrUpdateBottomSheet
 * into showOrUpdateCustomViewDialog. Both dismiss the current dialog before building another and
 * record it in the single shown field. Dismiss listeners act only while shown still holds their
 * own dialog. A lifecycle observer dismisses and forgets the dialog on ON_PAUSE.
 */
package com.talnemex.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.kotlin.extensions.view.inflateAndAddChild
import kotlin.reflect.KClass

/**
 * Creates and stores the state of the dialogs associated with a screen.
 * Only one dialog is shown at a time.
 * The shown dialog is dismissed when the lifecycle owner is paused.
 */
class ScreenDialogsHolder(
    context: Activity,
    lifecycleOwner: LifecycleOwner
) {
    private val activity: Activity = context

    /**
     * Holds the one open dialog and its state, or null when none is open; every show path and
     * every dismiss path writes it.
     */
    private var shown: ShownState? = null

    /**
     * For alerts from the stateless overload, this is a fresh Any, which matches no other state.
     */
    val state: Any?
        get() = shown?.state

    init {
        lifecycleOwner.lifecycle.addObserver(
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_PAUSE) {
                    shown?.dialog?.dismiss()
                    // Cleared right after dismiss(), so a dismiss listener that runs afterwards
                    // finds no match and does not call the caller's onDismiss.
                    shown = null
                }
            }
        )
    }

    /**
     * The button handlers store their choice in result before the dialog closes, so onResult
     * receives POSITIVE, NEGATIVE or NEUTRAL, or NONE when the dialog closes without a button
     * press.
     */
    fun showAlertByState(state: AlertDialogState) {
        var result = AlertDialogState.Result.NONE
        showAlertOnce(
            state = state,
            onDismiss = {
                state.onDismiss?.invoke()
                state.onResult?.invoke(result)
            },
            create = { _ ->
                setMessage(state.message)
                setTitle(state.title)
                state.positiveButton?.let { setPositiveButton(it) { _, _ -> result = AlertDialogState.Result.POSITIVE } }
                state.negativeButton?.let { setNegativeButton(it) { _, _ -> result = AlertDialogState.Result.NEGATIVE } }
                state.neutralButton?.let { setNeutralButton(it) { _, _ -> result = AlertDialogState.Result.NEUTRAL } }
            }
        )
    }

    fun <T : Any> showAlertOnce(
        state: T,
        onDismiss: (() -> Unit)?,
        create: AlertDialog.Builder.(T) -> Unit
    ) {
        val stateShown = shown
        // States are compared with ==, so a data class state with equal fields counts as the same
        // alert; a dialog that is no longer showing is always replaced.
        if (stateShown is ShownState.Alert && stateShown.dialog.isShowing && stateShown.state == state) {
            // For an updatable state, only the title and message are refreshed in place; the
            // buttons and callbacks from the first show stay as they were.
            if (state is AlertDialogState && state.isUpdatable) {
                with(stateShown.dialog) {
                    setMessage(state.message)
                    setTitle(state.title)
                }
            }
        } else {
            // The old dialog is dismissed and forgotten first, so only the new one is recorded.
            dismissCurrent()
            val builder = AlertDialog.Builder(activity)
            create(builder, state)
            val dialog = builder.show()

            dialog.setOnDismissListener {
                // The comparison with this dialog stops a late dismissal of a replaced alert from
                // clearing the record of its successor.
                shown?.takeIf { it.dialog == dialog }?.let {
                    shown = null
                    onDismiss?.invoke()
                }
            }

            shown = ShownState.Alert(
                state = state,
                dialog = dialog
            )
        }
    }

    /**
     * Each call passes a new Any(), which never equals the recorded state, so every call replaces
     * the current dialog.
     */
    fun showAlertOnce(
        onDismiss: (() -> Unit)? = null,
        create: AlertDialog.Builder.() -> Unit
    ) = showAlertOnce(
        state = Any(),
        onDismiss = onDismiss
    ) { _ -> create(this) }

    fun <T : Any> showOrUpdateBottomSheet(
        state: T,
        layoutRes: Int,
        themeRes: Int,
        stateClass: KClass<T>,
        onDismiss: (() -> Unit)?,
        skipCollapsedState: Boolean,
        createHolder: (View) -> ContentHolder<T>,
    ) {
        showOrUpdateCustomViewDialog(
            state = state,
            layoutRes = layoutRes,
            type = ShownState.CustomView.Type.BOTTOM_SHEET,
            stateClass = stateClass,
            themeRes = themeRes,
            onDismiss = onDismiss,
            createDialog = { createView ->
                BottomSheetDialog(activity, themeRes).apply {
                    // Inside apply, context is the dialog's own context, so the inflated content
                    // uses the sheet's theme.
                    setContentView(createView(context))
                    if (skipCollapsedState) {
                        // The sheet container exists only after setContentView; the !! throws if
                        // the theme's layout lacks that id.
                        BottomSheetBehavior.from(findViewById<View>(R.id.design_bottom_sheet)!!)
                            .state = BottomSheetBehavior.STATE_EXPANDED
                    }
                }
            },
            createHolder = createHolder
        )
    }

    /**
     * An open dialog is reused when layout, type, theme and state class all match, whatever the
     * state value; it is then rebound to the new state.
     */
    private fun <T : Any> showOrUpdateCustomViewDialog(
        state: T,
        layoutRes: Int,
        type: ShownState.CustomView.Type,
        stateClass: KClass<T>,
        themeRes: Int,
        onDismiss: (() -> Unit)?,
        createDialog: (createView: (Context) -> View) -> Dialog,
        createHolder: (View) -> ContentHolder<T>,
    ) {
        val dialogState = shown
        if (dialogState is ShownState.CustomView<*>
            && dialogState.dialog.isShowing
            && dialogState.layoutRes == layoutRes
            && dialogState.type == type
            && dialogState.themeRes == themeRes
            && dialogState.stateClass == stateClass
        ) {
            val tag = ScreenDialogsHolder::class.java.name
            if (Log.isEnabled()) {
                Log.debug(tag, "update existing dialog $type, $stateClass")
            }
            // The copy keeps the same dialog and holder, so the new dismiss listener, which
            // replaces the old one, still matches and calls the latest onDismiss.
            @Suppress("UNCHECKED_CAST")
            shown = (dialogState as ShownState.CustomView<T>).copy(state = state).apply {
                (holder as ContentHolder<T>).bind(state)
                setDismissListener(dialog, onDismiss)
            }
            return
        }

        val tag = ScreenDialogsHolder::class.java.name
        if (Log.isEnabled()) {
            Log.debug(tag, "create new dialog $type, $stateClass, $dialogState")
        }

        dismissCurrent()

        // Set only inside the createView lambda, so it stays null if createDialog never calls it.
        var holder: ContentHolder<T>? = null

        val dialog = createDialog { context ->
            FrameLayout(context).also {
                it.inflateAndAddChild(layoutRes)
                holder = createHolder(it)
            }
        }

        // With no holder, the new dialog is neither shown nor recorded.
        holder?.let {
            it.bind(state)
            setDismissListener(dialog, onDismiss)
            dialog.show()
            shown = ShownState.CustomView<T>(
                state = state,
                layoutRes = layoutRes,
                type = type,
                holder = it,
                themeRes = themeRes,
                dialog = dialog,
                stateClass = stateClass
            )
        }
    }

    fun dismissCurrent() {
        val tag = ScreenDialogsHolder::class.java.name
        if (Log.isEnabled()) {
            Log.debug(tag, "hide $shown")
        }
        shown?.dialog?.dismiss()
        shown = null
    }

    /**
     * Shared by both custom-view paths; it ignores dismissals of a dialog that shown no longer
     * holds.
     */
    private fun setDismissListener(
        dialog: Dialog,
        onDismiss: (() -> Unit)?,
    ) {
        dialog.setOnDismissListener {
            shown?.takeIf { it.dialog == dialog }?.let {
                shown = null
                onDismiss?.invoke()
            }
        }
    }

    sealed class ShownState {
        abstract val state: Any?
        abstract val dialog: Dialog

        data class CustomView<T : Any>(
            override val state: T,
            val layoutRes: Int,
            val type: Type,
            val holder: ContentHolder<T>,
            val themeRes: Int,
            override val dialog: Dialog,
            val stateClass: KClass<T>,
        ) : ShownState() {
            enum class Type {
                BOTTOM_SHEET, ALERT
            }
        }

        data class Alert(
            override val state: Any,
            override val dialog: AlertDialog,
        ) : ShownState()
    }

    /**
     * bind stores the value before onBind runs, so getDialog returns the latest bound value from
     * onBind onward, and null before the first bind.
     */
    abstract class ContentHolder<T> {
        private var dialog: T? = null

        fun bind(dialog: T) {
            this.dialog = dialog
            onBind(dialog)
        }

        protected abstract fun onBind(dialog: T)

        protected fun getDialog(): T? {
            return dialog
        }
    }
}
