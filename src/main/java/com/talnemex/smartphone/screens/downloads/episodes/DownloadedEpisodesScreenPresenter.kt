/*
 * Shows the downloaded episodes of one series and lets the user play them, select them, delete
 * them or refresh their expiry. When the view attaches, an initial trigger and each
 * downloads-change event reload the series' episodes from DownloadsManager, keeping only completed
 * ones whose storage path is available. The episode list, lastItemId and the optional selection
 * set are presenter state that renderState folds into one State for the view. Selection mode
 * exists only while selectedIds is non-null, and clicks then toggle marks instead of starting
 * playback.
 */
package com.talnemex.smartphone.screens.downloads.episodes

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.api.ApiSubscriptions
import com.talnemex.kotlin.extensions.rx.awaitLast
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.offline.utils.StorageUtils
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import rx.Single

class DownloadedEpisodesScreenPresenter(private val seriesId: String) : MvpPresenter<DownloadedEpisodesScreenView>() {
    private var downloadedEpisodes: List<DownloadedEpisodesScreenView.Episode>? = null
    private var lastItemId: String? = null
    /**
     * Null means selection mode is off, while an empty set means selection mode is on with nothing
     * marked.
     */
    private var selectedIds: HashSet<String>? = null

    private fun renderState() {
        downloadedEpisodes?.let { episodes ->
            withView {
                // Refresh is offered only if at least one episode has a valid stream expiry that
                // has already passed.
                val haveDownloadsToRefresh =
                    episodes.any { it.item.info.isStreamExpiryValid && it.item.info.isExpired }
                render(DownloadedEpisodesScreenView.State(episodes, lastItemId, haveDownloadsToRefresh, selectedIds))
            }
        }
    }

    private fun toggleMarked(id: String) {
        // Toggling lazily starts selection mode, so the first toggle both enters the mode and
        // marks the id.
        if (selectedIds == null) {
            selectedIds = HashSet()
        }
        selectedIds?.let {
            if (it.contains(id)) {
                it.remove(id)
            } else {
                it.add(id)
            }
            renderState()
        }
    }

    private fun updateDownloads() = launchWhenAlive(DownloadsManager.instance) {
        val items = DownloadsManager.instance.getSeriesEpisodes(seriesId)
        downloadedEpisodes = items
                .filter { it.info.isCompleted && StorageUtils.isAvailable(it.info.path) }
                .map { DownloadedEpisodesScreenView.Episode(it, it.info.expiresAt) }
        // lastItemId takes the first episode's series name and keeps its previous value when the
        // list is empty or the name is null.
        downloadedEpisodes?.firstOrNull()?.item?.seriesName?.let { lastItemId = it }
        launchWhenViewAttached {
            // Purchases stay null without an access token or when the request throws, and then the
            // expiry falls back to the download's own.
            val purchases = if (AccessTokenStore.hasAccessToken()) runCatching {
                ApiSubscriptions().getPurchasesByIds(listOf(seriesId)).awaitLast()
            }.getOrNull() else null
            // The shown expiry is the later of the download's own expiry and the series purchase expiry
            downloadedEpisodes = downloadedEpisodes?.map {
                // For example, a download expiry of 10 and a purchase expiry of 20 give 20, and if
                // both are null the result is null.
                it.copy(expiresAt = listOfNotNull(it.item.info.expiresAt, purchases?.firstOrNull()?.expiresAt).maxOrNull())
            }
            renderState()
        }
        // This renders local data at once, and the launched block renders again after purchases
        // are fetched.
        renderState()
    }

    fun deleteDownload(item: DownloadItem) {
        launchWhenViewAttached {
            DownloadsManager.instance.deleteDownload(item.id)
        }
    }

    fun cancelSelection(): Boolean {
        return if (selectedIds != null) {
            selectedIds = null
            renderState()
            true
        } else false
    }

    fun setSeasonMarked(season: Int, marked: Boolean) {
        val episodesInSeason = downloadedEpisodes
                ?.filter { it.item.seasonNumber == season }
                ?.map { it.item.id } ?: emptyList()
        // Outside selection mode selectedIds is null, so nothing is marked, but the view is still
        // re-rendered.
        if (marked) {
            selectedIds?.addAll(episodesInSeason)
        } else {
            selectedIds?.removeAll(episodesInSeason.toHashSet())
        }
        renderState()
    }

    fun onDownloadItemClick(item: DownloadItem.EpisodeItem) {
        if (selectedIds != null) {
            toggleMarked(item.id)
        } else if (!item.info.matchesUser(AccessTokenStore.profileId)) {
            withView {
                showUnavailableForUser(item)
            }
        } else {
            val downloadInfo = item.info
            runWhenViewAttached(
                    Single.zip(
                            Api().checkForAvailability(),
                            DownloadsManager.instance.getContentAccesses(listOf(item))
                    ) { countryAvailability, contentAccess ->
                        countryAvailability to contentAccess
                    }.toTask({
                        // This handler gets no zipped result and decides from local expiry and
                        // renew state alone.
                        withView {
                            if (downloadInfo.isExpired || item.isRenewFailed) {
                                showExpiredAndCannotConnectDialogFor(item)
                            } else {
                                getRouter().showPlayOffline(item.contentIdentity)
                            }
                        }
                    }, { (restriction, access) ->
                        withView {
                            // An access map with no entry for this id counts as no access, the
                            // same as false.
                            if (restriction.data.available && access[item.id] != true) {
                                showSubscriptionInactiveDialog(item)
                            } else if (downloadInfo.isExpired || item.isRenewFailed) {
                                showExpiredDialogFor(item)
                            } else {
                                getRouter().showPlayOffline(item.contentIdentity)
                            }
                        }
                    })
            )
        }
    }

    fun deleteMarkedItems() {
        // The marked ids are copied so that the selection set can be cleared below without
        // affecting the filter.
        selectedIds?.toList()?.let { marked ->
            downloadedEpisodes?.let { episodes ->
                val episodesToDelete = episodes.asSequence()
                        .filter { marked.contains(it.item.id) }
                        .map { it.item.id }
                        .toList()
                selectedIds = null
                // If no marked id matches a loaded episode, nothing is deleted and a render is
                // needed to leave selection mode.
                if (episodesToDelete.isEmpty()) {
                    renderState()
                } else {
                    launchWhenViewAttached {
                        DownloadsManager.instance.deleteDownloads(episodesToDelete)
                    }
                }
            }
        }
        // Selection is cleared even when episodes have not loaded yet and no deletion happens.
        selectedIds = null
    }

    fun refreshAllExpirationDates() {
        launchWhenViewAttached {
            downloadedEpisodes?.let { DownloadsManager.instance.refreshExpirationTimeFor(it.map { it.item }) }
        }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // startWith(Unit) makes the first load happen on attach without waiting for a change
        // event.
        runWhenViewAttached(OnDownloadsChanged.observeChanges().startWith(Unit).toTask(onNext = {
            updateDownloads()
        }))
    }

    fun goToSettings() {
        withView {
            getRouter().showDownloadsSettings()
        }
    }

    fun startSelection(id: String? = null) {
        // Any earlier selection is replaced, and the optional id starts out as the only mark.
        selectedIds = HashSet()
        id?.let { selectedIds?.add(it) }
        renderState()
    }
}
