/*
 * Runs a cancellable unsubscribe flow for one subscription item. A confirmation dialog comes
 * first, then a confirm request, then an optional retention dialog built from the popup carried by
 * an ApiError, then a second request with the popup's confirmation id. Dialogs are shown through
 * updateDialogState and report back through onResult callbacks. Each waiting step suspends on a
 * Channel until a button sends a value, and every other button cancels the shared job. Calling
 * unsubscribe again cancels any flow already running.
 */
package com.talnemex.features.payments

import android.content.res.Resources
import android.net.Uri
import android.text.SpannableString
import com.talnemex.api.ApiError
import com.talnemex.data.meta.popup.Popup
import com.talnemex.data.meta.popup.PopupAction
import com.talnemex.deeplink.Deeplink
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.kotlin.extensions.rx.subscribeWithHandlers
import com.talnemex.libcommonutils.html.HtmlFormatter
import com.talnemex.libcommonutils.html.ImageLoadingGetter
import com.talnemex.resources.R
import com.talnemex.v3.interactors.subscriptions.SubscriptionConfirmationInteractor
import com.talnemex.v3.items.SubscriptionItem
import com.talnemex.v3.navigation.Router
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class UnsubscriptionHelper(
    private val resources: Resources,
    private val updateDialogState: (AlertDialogState?) -> Unit,
    private val navigate: (innerAction: (Router) -> Unit) -> Unit
) {

    /**
     * The running flow, or null when none is running; cancelJob and the completion handler in
     * unsubscribe clear it.
     */
    private var job: Job? = null

    private fun cancelJob() {
        job?.cancel()
        job = null
    }

    private fun dismissDialog() {
        updateDialogState(null)
    }

    /**
     * Suspends until the user picks the positive button; any other result cancels the job, so
     * receive throws CancellationException instead of returning.
     */
    private suspend fun showConfirmationDialogAndWait(item: SubscriptionItem) {
        val unsubscribeConfirmed = Channel<Unit>()
        try {
            val title = resources.getString(R.string.unsubscribe_question, item.product.name)
            val positiveTitle = resources.getString(R.string.unsubscribe_confirm)
            val negativeTitle = resources.getString(R.string.unsubscribe_cancel)
            updateDialogState(
                AlertDialogState(
                    message = title,
                    positiveButton = positiveTitle,
                    negativeButton = negativeTitle,
                    onResult = { result ->
                        dismissDialog()
                        if (result == AlertDialogState.Result.POSITIVE) {
                            // The receiver is already suspended in receive, so this offer resumes
                            // it and the flow goes on to the confirm request.
                            unsubscribeConfirmed.offer(Unit)
                        } else {
                            cancelJob()
                        }
                    })
            )

            unsubscribeConfirmed.receive()
        } finally {
            // Runs on both return and cancellation, so the channel never outlives the wait.
            unsubscribeConfirmed.cancel()
        }
    }

    /**
     * Show unsubscribe retention offer, and suspend function until user confirms or
     * dismisses the dialog.
     *
     * @param popup retention offer popup
     * @return confirmation that is required to unsubscribe the product
     */
    private suspend fun showRetentionDialogAndWaitForConfirmationId(popup: Popup): String {
        // Only the first Deeplink and the first Confirm action count; either may be missing, which
        // leaves that button's title null.
        val deeplinkAction = popup.actions.filterIsInstance<PopupAction.Deeplink>()
            .firstOrNull()
        val confirmAction = popup.actions.filterIsInstance<PopupAction.Confirm>()
            .firstOrNull()
        val unsubscribeConfirmed = Channel<Unit>()
        try {
            var dialogState: AlertDialogState? = null
            // When an embedded image finishes loading, the same dialog is pushed again with
            // isUpdatable set. Loads that finish before dialogState is assigned change nothing.
            val imageLoader = ImageLoadingGetter {
                dialogState?.let { updateDialogState(it.copy(isUpdatable = true)) }
            }
            val message: SpannableString = HtmlFormatter.fromHtml(
                popup.body,
                imageLoader
            )
            val title: SpannableString = HtmlFormatter.fromHtml(
                popup.title,
                imageLoader
            )
            dialogState = AlertDialogState(
                title = title,
                message = message,
                positiveButton = deeplinkAction?.title,
                negativeButton = confirmAction?.title,
                onResult = { result ->
                    dismissDialog()
                    when (result) {
                        // Following the offer's deeplink ends the flow, so nothing is
                        // unsubscribed.
                        AlertDialogState.Result.POSITIVE -> {
                            deeplinkAction?.url?.let { url ->
                                navigate { router -> Deeplink.handleUri(Uri.parse(url), router) }
                            }
                            cancelJob()
                        }
                        // Only the negative (Confirm) button goes on with unsubscribing; any other
                        // result cancels the flow.
                        AlertDialogState.Result.NEGATIVE ->
                            unsubscribeConfirmed.offer(Unit)
                        else ->
                            cancelJob()
                    }
                }
            )
            updateDialogState(dialogState)
            unsubscribeConfirmed.receive()
        } finally {
            unsubscribeConfirmed.cancel()
        }
        // Yields an empty string when the popup has no Confirm action.
        return confirmAction?.id ?: ""
    }

    /**
     * Sends the second confirm request with the id from the retention dialog; the result is
     * ignored on success.
     */
    private suspend fun unsubscribeWithConfirmation(
        popup: Popup,
        item: SubscriptionItem
    ) {
        val confirmationForUnsubscribe = showRetentionDialogAndWaitForConfirmationId(popup)
        SubscriptionConfirmationInteractor
            .confirmSubscription(item.id, confirmationForUnsubscribe)
            .subscribeWithHandlers(onSuccess = {})
    }

    suspend fun unsubscribe(
        item: SubscriptionItem,
    ) {
        coroutineScope {
            // A call made while a flow runs cancels that flow before starting a new one.
            job?.cancel()

            // coroutineScope waits for this child, so unsubscribe stays suspended until the flow
            // ends or is cancelled.
            job = launch {
                showConfirmationDialogAndWait(item)

                // Bridges the Rx callback into the coroutine. A failure with an ApiError popup
                // leads to the retention dialog; success, or any other error, ends the flow here.
                val retentionPopup = CompletableDeferred<Popup?>()
                SubscriptionConfirmationInteractor
                    .confirmSubscription(subscriptionId = item.id)
                    .subscribeWithHandlers(
                        onFailed = { throwable ->
                            val error = throwable as? ApiError
                            retentionPopup.complete(error?.popup)
                        },
                        onSuccess = { retentionPopup.complete(null) }
                    )
                // The retention dialog is awaited inside this job, so cancelJob ends the wait.
                retentionPopup.await()?.let { popup ->
                    unsubscribeWithConfirmation(popup, item)
                }
            }

            job?.let { launched ->
                launched.invokeOnCompletion {
                    // The identity check keeps a newer flow's job from being cleared when this
                    // older one finishes.
                    if (job === launched) job = null
                }
            }
        }
    }
}
