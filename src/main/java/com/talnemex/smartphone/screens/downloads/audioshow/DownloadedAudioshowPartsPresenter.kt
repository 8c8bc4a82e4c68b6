/*
 * Lists the downloaded parts of one audioshow, lets the user play a part or mark parts for
 * deletion, and pushes each change to the view as an AudioShowState. On attach, and on each
 * downloads change, the parts are reloaded from DownloadsManager, and each part's expiry is
 * widened by the purchase expiry when a purchase is found. A click runs in one of two ways. With
 * markedIds non-null the screen is in delete mode and clicks toggle marks. Otherwise a click
 * checks the user, then expiry, then access, and then opens the player HUD with a queue of all the
 * parts.
 */
package com.talnemex.smartphone.screens.downloads.audioshow

import android.content.Intent
import com.talnemex.api.AccessTokenStore
import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.await
import com.talnemex.libcommonutils.ThreadUtils
import com.talnemex.libhud.ContentMetadata
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.offline.utils.FileUtils
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.screens.audioshowPlayer.AudioPlayerStartingHelper
import com.talnemex.smartphone.screens.audioshowPlayer.state.AudioContentExtras
import com.talnemex.v3.items.PlayableContent
import com.talnemex.v3.utils.ContentSharingHelper

/**
 * audioshowId selects which downloads are loaded, and hudReturnIntent is passed unchanged to the
 * player HUD.
 */
class DownloadedAudioshowPartsPresenter(
    private val audioshowId: String,
    private val hudReturnIntent: Intent
) : MvpPresenter<AudioShowScreen>(), AudioShowView {
    /**
     * Stays null until the first load finishes, and renderState does nothing while it is null.
     */
    private var downloadedParts: List<AudioShowPart>? = null
    private var selectedPartId: String? = null
    /**
     * Null means normal mode; any non-null set, even an empty one, means delete mode.
     */
    private var markedIds: HashSet<String>? = null


    /**
     * The part's image URL goes into the subtitle, its part number (1 when missing) into the
     * duration, and the given number into the position.
     */
    private fun createHudItem(item: DownloadItem.AudioShowPartItem, seasonNumber: Long): ContentMetadata {
        return ContentMetadata(item.id)
            .setSubtitle(item.preview?.getImageUrl())
            .setDuration(item.partNumber?.toLong() ?: 1L)
            .setPosition(seasonNumber)
            .setTitle(item.showName)
            .setArtist(item.name)
    }

    private fun renderState() {
        val parts = downloadedParts
        if (parts == null) return
        withView {
            showState(
                AudioShowState(
                    parts,
                    selectedPartId,
                    parts.any { it.item.info.isStreamExpiryValid && it.item.info.isExpired },
                    markedIds
                )
            )
        }
    }

    /**
     * Creating the set on the first toggle also switches on delete mode; toggling the same id
     * twice leaves an empty set, so the screen stays in delete mode.
     */
    private fun toggleMarked(id: String) {
        if (markedIds == null) {
            markedIds = hashSetOf()
        }
        markedIds?.let {
            if (it.contains(id)) {
                it.remove(id)
            } else {
                it.add(id)
            }
        }
        renderState()
    }


    private fun startPlayback(item: DownloadItem.AudioShowPartItem) {
        launchWhenAlive {
            // When no downloaded stream is found for the id, the click does nothing.
            val source = DownloadsManager.instance.getStreamIfDownloaded(item.id)
            if (source != null) {
                ThreadUtils.runOnMainThread {
                    val content = PlayableContent(
                        id = item.id,
                        type = PlayableContent.Type.AUDIOSHOW_PART,
                        allowedDrms = item.streamInfo.allowedDrm,
                        poster = item.preview,
                        preview = item.preview,
                        title = item.name,
                        subtitle = item.getPartLabel(resources),
                        rawKey = item.showId
                    )
                    // The number of loaded parts, used as the position of every HUD item; for
                    // example, 3 parts give 3, and an empty or unloaded list gives 1.
                    val position = downloadedParts?.size?.takeIf { it != 0 }?.toLong() ?: 1L
                    val shareText = ContentSharingHelper.shareTextForSlug(item.showId, item.showName)
                    val bundleExtra = AudioContentExtras.toBundle(
                        AudioContentExtras(type = AudioContentExtras.Type.AOD, shareMessage = shareText)

                    )
                    // A queue is built only for more than one part; a single part yields null,
                    // which becomes an empty list below.
                    val queue = downloadedParts
                        ?.takeIf { it.size > 1 }
                        ?.map { part ->
                            DownloadedAudioshowRelatedContent(part.item.id, createHudItem(part.item, position), bundleExtra)
                        }
                    AudioPlayerStartingHelper.openPlayerHud(content, source, createHudItem(item, position), bundleExtra, queue
                        ?: emptyList(), hudReturnIntent)
                }
            }
        }
    }

    override fun onDownloadItemClick(item: DownloadItem.AudioShowPartItem) {
        val downloadInfo = item.info
        // Delete mode takes priority, so a click there never starts playback.
        if (markedIds != null) {
            toggleMarked(item.id)
        } else {
            // The downloading user is checked first, then expiry, and only then content access.
            if (!downloadInfo.matchesUser(AccessTokenStore.profileId)) {
                withView { showUnavailableForUser(item) }
            } else if (downloadInfo.isExpired) {
                withView { showExpiredDialogFor(item) }
            } else {
                // One callback starts playback unconditionally. The other plays only when the
                // access map holds true for this id, and otherwise tells access is denied and marks the
                // download unavailable.
                runWhenViewAttached(
                    DownloadsManager.instance.getContentAccesses(listOf(item)).toTask(
                        {
                            startPlayback(item)
                        },
                        {
                            if (it[item.id] == true) {
                                startPlayback(item)
                            } else {
                                withView { showPermissionDeniedDialog() }
                                DownloadsManager.instance.markUnavailable(item)
                            }
                        }
                    )
                )
            }
        }
    }

    override fun refreshExpirationDate(item: DownloadItem) {
        launchWhenViewAttached {
            DownloadsManager.instance.refreshExpirationTimeForItem(item)
        }
    }

    override fun refreshAllExpirationDates() {
        launchWhenViewAttached {
            // Nothing is refreshed while the parts have not been loaded yet.
            downloadedParts?.map { it.item }?.let {
                DownloadsManager.instance.refreshExpirationTimeFor(it)
            }
        }
    }

    /**
     * Only marked ids that are still among the loaded parts are deleted; for example, marked {a,
     * x} with parts a and b deletes [a]. If none match, the screen just re-renders out of delete
     * mode.
     */
    override fun deleteMarkedItems() {
        markedIds?.let {
            val ids = it.toList()
            downloadedParts?.filter {
                ids.contains(it.item.id)
            }?.map { it.item.id }?.let {
                markedIds = null
                if (it.isEmpty()) {
                    renderState()
                } else {
                    deleteByIds(it)
                }
            }
        }
        // Delete mode ends here even when the parts or the marks were null.
        markedIds = null
    }

    /**
     * A null id starts delete mode with nothing marked.
     */
    override fun startDeleteMode(id: String?) {
        markedIds = hashSetOf<String>().also {
            id?.let { id ->
                it.add(id)
            }
        }

        renderState()
    }

    override fun goToSettings() {
        withView { router.showDownloadsSettings() }
    }

    override fun deleteByIds(ids: List<String>) {
        launchWhenViewAttached {
            DownloadsManager.instance.deleteDownloads(ids)
        }
    }

    private fun updateDownloads() {
        launchWhenAlive(DownloadsManager.instance) {
            val parts = DownloadsManager.instance
                .getAudioShows(audioshowId)
                .filter { it.info.isCompleted && FileUtils.isFileExists(it.info.path) }
            downloadedParts = parts
                .map { AudioShowPart(it, it.info.expiresAt) }
            downloadedParts?.firstOrNull()?.item?.showName?.let {
                selectedPartId = it
            }
            launchWhenViewAttached {
                // The purchase lookup needs an access token, and a failed call becomes null, so
                // only the download expiry is used.
                val purchases = if (AccessTokenStore.hasAccessToken()) {
                    runCatching {
                        ApiSubscriptions().getPurchasesByIds(listOf(audioshowId)).await()
                    }.getOrNull()
                } else null
                // A part stays available until the later of its download expiry and the purchase expiry
                downloadedParts = downloadedParts?.map {
                    // For example, a download expiry of 10 and a purchase expiry of 20 give 20;
                    // when both are null the result is null. Only the first purchase is used.
                    it.copy(
                        expiresAt = listOf(
                            it.item.info.expiresAt,
                            purchases?.firstOrNull()?.expiresAt
                        ).filterNotNull()
                            .maxOrNull()
                    )
                }
                renderState()
            }
            // Renders the parts with their download expiries at once; the nested block renders
            // again after the purchase lookup.
            renderState()
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // startWith(Unit) makes the first load happen on attach, before any downloads change
        // arrives.
        runWhenViewAttached(
            OnDownloadsChanged.observeChanges()
                .startWith(Unit)
                .toTask(onNext = { updateDownloads() })
        )
    }
}
