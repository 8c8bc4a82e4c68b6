/*
 * Presenter for the download screen of one series: it lists the series' downloadable episodes with
 * their offline download state and lets the user start, pause, resume, renew, play or delete
 * downloads. Series details are loaded once at creation. While the view is attached, each
 * download-change event reloads the series' downloads into `downloadsById`, and download error
 * messages are shown as alerts. All screen updates go through `renderOverlay`, which reads the
 * single `overlay` state and picks a plain render or the episode options sheet. Nothing is drawn
 * until the seasons, the downloads map and the tabs flag have all arrived, whatever order they
 * come in.
 */
package com.talnemex.smartphone.screens.downloads.series

import com.talnemex.api.AccessTokenStore
import com.talnemex.features.dialog.AlertDialogState
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.toTask
import com.talnemex.offline.DownloadInfo
import com.talnemex.smartphone.R
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadMessageBus
import com.talnemex.smartphone.features.downloads.DownloadQuality
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityIsSetPreference
import com.talnemex.smartphone.features.downloads.preferences.DownloadQualityPreference
import com.talnemex.v3.interactors.series.SeriesDetailsCache
import com.talnemex.v3.items.ActionsBottomBarState
import com.talnemex.v3.items.ContentIdentity
import com.talnemex.v3.items.SeasonItem
import com.talnemex.v3.items.ShortEpisodeItem

/**
 * Bound to one series id, which is used both to load the series details and to query that series'
 * downloaded episodes.
 */
class DownloadSeriesPresenter(private val seriesId: String) : MvpPresenter<DownloadSeriesView>() {
    /**
     * At most one overlay is shown at a time. `EpisodeOptions` keeps only the episode, so its
     * action sheet is rebuilt from the current downloads on every render, while `StaticOverlay`
     * holds a prebuilt overlay that is shown unchanged.
     */
    private sealed class ScreenState {
        object IDLE : ScreenState()
        data class EpisodeOptions(val episode: ShortEpisodeItem) : ScreenState()
        data class StaticOverlay(val overlay: DownloadSeriesView.Overlay) : ScreenState()
    }

    private val interactor = SeriesDetailsCache()

    /**
     * These stay null until the details load finishes in `init`. `renderDownloads` returns early
     * while any of them is still null.
     */
    private var title: String? = null
    private var seasons: List<SeasonItem>? = null
    /**
     * Keyed by episode id. It is null until the first downloads query completes, and an empty map
     * means no episode of the series is downloaded.
     */
    private var downloadsById: Map<String, DownloadItem.EpisodeItem>? = null
    private var shouldShowSeasonsTabs: Boolean? = null

    /**
     * Holds the overlay to draw. Every overlay change is followed by a `renderOverlay` call,
     * except in the actions that only reset it to `IDLE` before starting download work.
     */
    private var overlay: ScreenState = ScreenState.IDLE

    init {
        // Tied to the presenter's lifetime rather than the view's, so the details load once even
        // if the view is detached and attached again.
        runWhenAlive(
            interactor.loadSeriesDetails(seriesId).toTask(onSuccess = {
                seasons = it.seasons
                    .map {
                        // Drops episodes that can't be downloaded, and the next step removes
                        // seasons left with none. For example, a season with 3 episodes of which 1
                        // is downloadable keeps that 1 episode, and a season with 0 downloadable
                        // episodes disappears.
                        it.copy(episodes = it.episodes.filter { it.episode.isDownloadable() })
                    }
                    .filter { it.episodes.isNotEmpty() }
                title = it.info.name
                shouldShowSeasonsTabs = it.showSeasonHeaders
                renderOverlay()
            })
        )
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // `startWith(Unit)` makes the first downloads query run as soon as the view attaches,
        // instead of waiting for the first change event.
        runWhenViewAttached(
            OnDownloadsChanged.observeChanges()
                .startWith(Unit)
                .toTask(onNext = {
                    updateDownloadsInfo()
                })
        )
        // Each message replaces whatever overlay is currently open with an error alert.
        runWhenViewAttached(
            DownloadMessageBus.messages.toTask(onNext = {
                showDownloadError(it)
            })
        )
    }

    /**
     * There are three cases: with no download yet, it starts one, asking for a quality first if
     * needed. A download owned by another profile is reported as unavailable. Otherwise the
     * episode's options sheet opens.
     */
    fun onEpisodeClick(episode: DownloadsEpisode) {
        when (val previous = episode.downloadInfo) {
            null -> {
                withView { showDownloadsDialog() }
                chooseQualityIfNeededAndThen { launchWhenAlive { DownloadsManager.queueOrStartEpisodeDownload(episode.episode) } }
            }
            else -> if (!previous.matchesUser(AccessTokenStore.profileId)) {
                withView { showUnavailableForUser(previous.id) }
            } else {
                overlay = ScreenState.EpisodeOptions(episode.episode)
                renderOverlay()
            }
        }
    }

    /**
     * Queues only episodes with no entry in `downloadsById`. If the map is still null, every
     * episode counts as not downloaded. When nothing is left to queue, no quality prompt and no
     * call happen.
     */
    fun onDownloadSeasonClick(season: DownloadsSeason) {
        season.episodes
            .filter { downloadsById?.get(it.id) == null }
            .map { it.episode }
            .takeIf { it.isNotEmpty() }
            ?.let {
                chooseQualityIfNeededAndThen { launchWhenAlive { DownloadsManager.queueOrStartEpisodesDownload(it) } }
            }
    }

    /**
     * Pauses every WAITING or IN_PROGRESS download of the series. When none match, no call is
     * made.
     */
    fun pauseAll() {
        findDownloadsIdsWithStatesIn(statesOfQueuedOrDownloading)?.let { idsToPause ->
            launchWhenAlive { DownloadsManager.pauseDownloads(idsToPause) }
        }
    }

    fun resumeAll() {
        findDownloadsIdsWithStatesIn(statesOfPausedOrFailed)?.let { idsToResume ->
            launchWhenAlive { DownloadsManager.resumeDownloads(idsToResume) }
        }
    }

    /**
     * Only resets the overlay and doesn't re-render. The screen is redrawn when the next downloads
     * change is handled.
     */
    fun deleteEpisode(id: String) {
        onDialogDismissed()
        launchWhenAlive {
            DownloadsManager.deleteDownload(id)
        }
    }

    /**
     * Uses the series title in the message, and this can be null if the details have not loaded
     * yet.
     */
    fun deleteAll() {
        val dialog = AlertDialogState(
            title = resources.getString(R.string.delete_download),
            message = resources.getString(R.string.delete_item_message, title),
            positiveButton = resources.getString(R.string.downloads_delete_OK),
            negativeButton = resources.getString(android.R.string.cancel),
            onResult = ::onDeleteAllDialogResult
        )
        overlay = ScreenState.StaticOverlay(DownloadSeriesView.Overlay.Alert(dialog))
        renderOverlay()
    }

    private fun showDeleteDialog(episode: ShortEpisodeItem) {
        val dialog = AlertDialogState(
            title = resources.getString(R.string.delete_download),
            message = resources.getString(R.string.delete_item_message, episode.name),
            positiveButton = resources.getString(R.string.downloads_delete_OK),
            negativeButton = resources.getString(android.R.string.cancel),
            onResult = {
                if (it == AlertDialogState.Result.POSITIVE) {
                    // `onDialogDismissed` runs after this on either answer, so cancelling also
                    // clears the alert state.
                    deleteEpisode(episode.id)
                }
                onDialogDismissed()
            }
        )
        overlay = ScreenState.StaticOverlay(DownloadSeriesView.Overlay.Alert(dialog))
        renderOverlay()
    }

    private fun playDownloaded(identity: ContentIdentity) {
        onDialogDismissed()
        withView { router.showPlayOffline(identity) }
    }

    /**
     * Looks the item up again by id. If it no longer exists, nothing is refreshed.
     */
    private fun renewDownload(id: String) {
        onDialogDismissed()
        launchWhenAlive {
            DownloadsManager.getItem(id)?.let {
                DownloadsManager.refreshExpirationTimeForItem(it)
            }
        }
    }

    private fun showDownloadError(message: String) {
        overlay = ScreenState.StaticOverlay(
            DownloadSeriesView.Overlay.Alert(
                AlertDialogState(
                    title = resources.getString(R.string.downloads_error_title),
                    message = message,
                    positiveButton = resources.getString(R.string.be_confirm),
                    onResult = ::onDialogDismissedWithResult
                )
            )
        )
        renderOverlay()
    }

    /**
     * Shows the downloads dialog right away, before the resume call runs.
     */
    private fun resumeDownload(id: String) {
        onDialogDismissed()
        withView { showDownloadsDialog() }
        launchWhenAlive {
            DownloadsManager.resumeDownload(id)
        }
    }

    private fun pauseDownload(id: String) {
        onDialogDismissed()
        launchWhenAlive {
            DownloadsManager.pauseDownload(id)
        }
    }

    /**
     * Adapts the alert callback, which receives a result, to the plain dismiss handler that
     * ignores it.
     */
    private fun onDialogDismissedWithResult(@Suppress("UNUSED_PARAMETER") result: AlertDialogState.Result) {
        onDialogDismissed()
    }

    /**
     * Replaces the whole map and re-renders the current overlay, so an open options sheet switches
     * to actions that match the new states.
     */
    private fun updateDownloadsInfo() {
        launchWhenAlive {
            DownloadsManager.getSeriesEpisodes(seriesId)
                .associateBy { it.id }
                .let {
                    downloadsById = it
                    renderOverlay()
                }
        }
    }

    private fun onDeleteAllDialogResult(result: AlertDialogState.Result) {
        if (result == AlertDialogState.Result.POSITIVE) {
            deleteAllEpisodes()
        }
        onDialogDismissed()
    }

    /**
     * Deletes every download known for this series in one call. If the map is null or empty,
     * nothing is launched.
     */
    private fun deleteAllEpisodes() {
        onDialogDismissed()
        (downloadsById)?.values
            ?.map { it.id }
            ?.takeIf { it.isNotEmpty() }
            ?.let { idsToDelete ->
                launchWhenAlive {
                    DownloadsManager.deleteDownloads(idsToDelete)
                }
            }
    }

    /**
     * If a quality preference is already set, `task` runs immediately. Otherwise a quality sheet
     * is shown and `task` runs only after a choice, so dismissing the sheet drops it.
     */
    private fun chooseQualityIfNeededAndThen(task: () -> Unit) {
        if (DownloadQualityIsSetPreference.value) {
            task()
        } else {
            overlay = createQualitySelectionMode { task() }
            renderOverlay()
        }
    }

    private fun onDialogDismissed() {
        overlay = ScreenState.IDLE
    }

    /**
     * Builds one action per `DownloadQuality` value. A tap clears the overlay, stores the chosen
     * quality and then runs the callback, in that order.
     */
    private fun createQualitySelectionMode(doWhenSelected: () -> Unit): ScreenState.StaticOverlay {
        val bottomBarState = ActionsBottomBarState(
            DownloadQuality
                .values()
                .map { quality ->
                    ActionsBottomBarState.Action(
                        iconRes = null,
                        text = resources.getString(quality.titleRes)
                    ) {
                        onDialogDismissed()
                        DownloadQualityPreference.value = quality
                        doWhenSelected()
                    }
                }
        )

        return ScreenState.StaticOverlay(
            DownloadSeriesView.Overlay.ActionsList(
                bottomBar = bottomBarState,
                onDismiss = ::onDialogDismissed
            )
        )
    }

    /**
     * A null `withOverlay` draws the list with no overlay on top.
     */
    private fun renderDownloads(withOverlay: DownloadSeriesView.Overlay? = null) {
        val seasons = (seasons) ?: return
        val downloadsById = (downloadsById) ?: return
        // This null check and return act as a guard, because `shouldShowSeasonsTabs` is a mutable
        // property and the check can't be narrowed to a non-null value.
        @Suppress("IfThenToElvis")
        val shouldShowSeasonsTabsView =
            if (shouldShowSeasonsTabs == null) {
                return
            } else {
                shouldShowSeasonsTabs!!
            }

        // Seasons whose created episode list comes out empty are removed from the rendered list.
        val downloadsSeasons = seasons
            .map { season ->
                DownloadsSeason.create(season, downloadsById)
            }
            .filter { it.episodes.isNotEmpty() }

        withView {
            renderState(
                DownloadSeriesView.State(
                    seasons = downloadsSeasons,
                    title = title ?: "",
                    shouldShowSeasonsTabsView = shouldShowSeasonsTabsView,
                    canDeleteAll = downloadsSeasons.anyEpisode { it.downloadInfo != null },
                    canPauseAll = downloadsSeasons.anyEpisode { statesOfQueuedOrDownloading.contains(it.downloadInfo?.state) },
                    canResumeAll = downloadsSeasons.anyEpisode { statesOfPausedOrFailed.contains(it.downloadInfo?.state) },
                    overlay = withOverlay
                )
            )
        }
    }

    /**
     * True if any episode in any of the seasons satisfies the predicate.
     */
    private fun List<DownloadsSeason>.anyEpisode(predicate: (DownloadsEpisode) -> Boolean): Boolean {
        return any { season -> season.episodes.any(predicate) }
    }

    /**
     * Returns null rather than an empty list when the map is null or nothing matches, so callers
     * skip the manager call. For example, with the queued set, a map of {a: PAUSED, b:
     * IN_PROGRESS} gives [b].
     */
    private fun findDownloadsIdsWithStatesIn(states: Set<DownloadInfo.State>): List<String>? =
        downloadsById
            ?.mapNotNull { download ->
                if (states.contains(download.value.info.state)) {
                    download.value.id
                } else {
                    null
                }
            }
            ?.takeIf { it.isNotEmpty() }

    /**
     * Each optional entry turns into null when it does not apply and is filtered out below. Delete
     * is always present. A completed, unexpired download gives play and delete, a completed but
     * expired one gives renew and delete, a paused one gives resume and delete, and an episode
     * with no download entry gives delete only.
     */
    private fun renderOptions(episode: ShortEpisodeItem) {
        val downloadItem = downloadsById?.get(episode.id)?.info

        val bottomBarList = listOf(
            downloadItem
                ?.takeIf { it.state == DownloadInfo.State.COMPLETED && !it.isExpired }
                ?.let {
                    ActionsBottomBarState.Action(
                        iconRes = R.drawable.ic_player,
                        text = resources.getString(R.string.play_offline)
                    ) {
                        playDownloaded(episode.contentIdentity)
                    }
                },
            downloadItem
                ?.takeIf { it.state == DownloadInfo.State.COMPLETED && it.isExpired }
                ?.let {
                    ActionsBottomBarState.Action(
                        iconRes = R.drawable.ic_renew,
                        text = resources.getString(R.string.renew_download)
                    ) {
                        renewDownload(episode.id)
                    }
                },
            downloadItem
                ?.let { previous ->
                    when (previous.state) {
                        in statesOfQueuedOrDownloading ->
                            ActionsBottomBarState.Action(
                                iconRes = R.drawable.ic_pause,
                                text = resources.getString(R.string.pause_download)
                            ) {
                                pauseDownload(episode.id)
                            }
                        in statesOfPausedOrFailed ->
                            ActionsBottomBarState.Action(
                                iconRes = R.drawable.ic_resume_download,
                                text = resources.getString(R.string.resume_download)
                            ) {
                                resumeDownload(episode.id)
                            }
                        else -> null
                    }
                },
            ActionsBottomBarState.Action(
                iconRes = R.drawable.ic_trash,
                text = resources.getString(R.string.delete_download)
            ) {
                showDeleteDialog(episode)
            }
        )

        // Removes the null entries, keeping the remaining actions in the order listed above.
        val bottomBarState = ActionsBottomBarState(bottomBarList.filterNotNull())

        renderDownloads(
            DownloadSeriesView.Overlay.ActionsList(
                bottomBar = bottomBarState,
                onDismiss = ::onDialogDismissed
            )
        )
    }

    /**
     * Dispatches on a snapshot of `overlay` so the `is` checks can smart-cast the state.
     */
    private fun renderOverlay() {
        when (val state = overlay) {
            ScreenState.IDLE -> renderDownloads()
            is ScreenState.EpisodeOptions -> renderOptions(state.episode)
            is ScreenState.StaticOverlay -> renderDownloads(state.overlay)
        }
    }

    companion object {
        /**
         * COMPLETED belongs to neither set, so completed downloads are skipped by
         * pause/resume-all, by the bulk button flags and by the sheet's pause/resume entry.
         */
        private val statesOfQueuedOrDownloading = setOf(DownloadInfo.State.WAITING, DownloadInfo.State.IN_PROGRESS)
        private val statesOfPausedOrFailed = setOf(DownloadInfo.State.ERROR, DownloadInfo.State.PAUSED)
    }
}
