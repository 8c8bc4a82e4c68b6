/*
 * Extension functions on ScreenDialogsHolder that build the alert dialogs for offline downloads:
 * lost connection, expired item, inactive subscription, unavailable item and a Wi-Fi-only warning.
 * The first four pass a builder block to showAlertOnce. Two of them branch on the item's
 * `info.isExpired`, and showUnavailableForUser adds buttons depending on which callbacks are
 * given. Each action button only invokes a caller lambda, so deleting, refreshing or navigating is
 * left to the caller. notifyIfWiFiUnavailable instead reads the Wi-Fi-only preference and
 * connection status, and hands an AlertDialogState to showAlertByState.
 */
package com.talnemex.smartphone.features.downloads

import android.content.res.Resources
import com.talnemex.api.AccessTokenStore
import com.talnemex.connectivity.ConnectionManager
import com.talnemex.connectivity.ConnectionStatus
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.preferences.DownloadWifiOnlyPreference
import com.talnemex.utils.OfflineModeManager
import com.talnemex.utils.ScreenDialogsHolder

/**
 * Shows the dialog that fits the state of the [item].
 */
fun ScreenDialogsHolder.showExpiredAndCannotConnectDialogFor(
    item: DownloadItem,
    deleteDownload: (DownloadItem) -> Unit
) {
    showAlertOnce {
        setTitle(R.string.offline_download_no_connection)
        // An expired item gets play, delete and cancel choices; a non-expired one only gets a
        // connection hint with OK.
        if (item.info.isExpired) {
            setMessage(R.string.offline_download_start_with_slow_internet)
            // The listener is null, so this button runs no action of its own.
            setPositiveButton(R.string.offline_download_play_video, null)
            setNeutralButton(R.string.offline_download_delete_download) { _, _ -> deleteDownload(item) }
            setNegativeButton(android.R.string.cancel) { _, _ -> }
        } else {
            setMessage(R.string.offline_download_check_connection)
            setPositiveButton(android.R.string.ok, null)
        }
    }
}

/**
 * Shows the dialog that fits the state of the [item].
 */
fun ScreenDialogsHolder.showExpiredDialogFor(
    item: DownloadItem,
    refreshExpirationDate: (DownloadItem) -> Unit,
    deleteDownload: (DownloadItem) -> Unit
) {
    showAlertOnce {
        setTitle(R.string.offline_download_no_connection)
        setNegativeButton(android.R.string.cancel) { _, _ -> }
        // The positive button uses the Wi-Fi settings label, but it calls refreshExpirationDate
        // with the item.
        if (item.info.isExpired) {
            setMessage(R.string.offline_download_expired_license_connect_to_extend)
            setPositiveButton(R.string.offline_download_go_to_wifi_settings) { _, _ -> refreshExpirationDate(item) }
            setNeutralButton(R.string.offline_download_delete_download) { _, _ -> deleteDownload(item) }
        } else {
            setMessage(R.string.offline_download_check_connection)
            setPositiveButton(android.R.string.ok, null)
        }
    }
}

/**
 * Shows the dialog that fits the state of the [item].
 */
fun ScreenDialogsHolder.showSubscriptionInactiveDialog(
    item: DownloadItem,
    goToContent: (DownloadItem) -> Unit,
    deleteDownload: (DownloadItem) -> Unit
) {
    showAlertOnce {
        setTitle(R.string.offline_download_no_connection)
        setMessage(R.string.offline_download_check_connection)
        // The positive button uses the Wi-Fi settings label but calls goToContent. The same three
        // buttons appear whatever the item's expiry state is.
        setPositiveButton(R.string.offline_download_go_to_wifi_settings) { _, _ -> goToContent(item) }
        setNegativeButton(android.R.string.cancel) { _, _ -> }
        setNeutralButton(R.string.offline_download_delete_download) { _, _ -> deleteDownload(item) }
    }
}

fun ScreenDialogsHolder.showUnavailableForUser(
    onDeleteItem: (() -> Unit)? = null,
    onGoToContent: (() -> Unit)? = null
) {
    showAlertOnce {
        setMessage(R.string.offline_download_unavailable_for_user)
        setCancelable(true)
        // The delete button appears only when a delete callback is supplied.
        if (onDeleteItem != null) {
            setNeutralButton(R.string.offline_download_delete_download) { di, _ ->
                di?.dismiss()
                onDeleteItem()
            }
        }
        // The go-to-content button also needs the app to be online and an access token to be
        // present. Otherwise it is omitted even when a callback is passed.
        if (onGoToContent != null && !OfflineModeManager.isOffline && AccessTokenStore.hasAccessToken()) {
            setNegativeButton(R.string.offline_download_unavailable_go_to_content) { di, _ ->
                di?.dismiss()
                onGoToContent()
            }
        }
        // Uses cancel rather than dismiss, so any cancel handling runs as it would for a back
        // press.
        setPositiveButton(android.R.string.ok) { di, _ -> di.cancel() }
    }
}

/**
 * Warns the user when downloads are limited to Wi-Fi and the device isn't connected over Wi-Fi.
 */
fun ScreenDialogsHolder.notifyIfWiFiUnavailable(resources: Resources) {
    // Returns early unless Wi-Fi-only is on and the status is anything other than CONNECTED_WIFI,
    // for example mobile data or disconnected.
    if (!DownloadWifiOnlyPreference.value || ConnectionManager.status == ConnectionStatus.CONNECTED_WIFI) return

    // Strings are resolved here because AlertDialogState takes text rather than resource ids. Only
    // a POSITIVE result dismisses the current dialog.
    showAlertByState(
        AlertDialogState(
            message = resources.getString(R.string.the_download_will_be_started),
            positiveButton = resources.getString(android.R.string.ok),
            onResult = { result ->
                if (result == AlertDialogState.Result.POSITIVE) dismissCurrent()
            }
        )
    )
}
