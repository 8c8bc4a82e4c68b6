/*
 * Presents the downloads screen. It holds the downloaded items, the purchases loaded for them and
 * an optional selection, and turns them into a view state: active and queued items, plus a
 * name-sorted list of completed movies, series and audio shows. When the view attaches, each
 * download-change event reloads the items, fetches any missing purchases and re-renders. Selection
 * mode is on exactly while selectedIds is non-null; in that mode click handlers toggle ids, and
 * otherwise they navigate, pause, resume or open playback. At construction it refreshes
 * expiration, and it refreshes content accesses whenever the offline state reports online and the
 * availability check says available.
 */
package com.talnemex.smartphone.screens.downloads.main

import com.talnemex.api.AccessTokenStore
import com.talnemex.api.Api
import com.talnemex.api.ApiSubscriptions
import com.talnemex.difflist.ItemKey
import com.talnemex.features.purchases.Purchase
import com.talnemex.kotlin.extensions.rx.awaitSingle
import com.talnemex.mvp.MvpPresenter
import com.talnemex.mvp.tasks.Task
import com.talnemex.mvp.tasks.toTask
import com.talnemex.offline.DownloadInfo
import com.talnemex.offline.utils.FileUtils
import com.talnemex.smartphone.features.downloads.DownloadItem
import com.talnemex.smartphone.features.downloads.DownloadsManager
import com.talnemex.smartphone.features.downloads.OnDownloadsChanged
import com.talnemex.utils.OfflineModeManager
import com.talnemex.v3.items.ContentIdentity
import rx.Single

class DownloadsScreenPresenter : MvpPresenter<DownloadsScreenView>() {

    /**
     * Purchases keyed by content id; null until the first fetch, then only grown by merging, never
     * pruned when downloads go away.
     */
    private var purchases: Map<String, Purchase>? = null
    private var downloads: List<DownloadItem>? = null
    /**
     * Null means selection mode is off, while an empty set means the mode is on with nothing
     * selected; the select-all methods use safe calls, so they leave a null set null.
     */
    private var selectedIds: HashSet<String>? = null

    init {
        // Emissions reporting offline are ignored; only an online state triggers the availability
        // request.
        OfflineModeManager.observeOfflineState().toTask(
            onNext = { isOffline -> launchWhenAlive {
                if (isOffline) return@launchWhenAlive
                val response = Api().checkForAvailability().awaitSingle()
                if (response.data.available) {
                    DownloadsManager.instance.refreshDownloadedContentAccesses()
                }
            } }
        )
            .runWhenAlive()

        // Runs once per presenter, independent of any view being attached.
        launchWhenAlive {
            DownloadsManager.instance.refreshDownloadedContentExpiration()
        }
    }

    /**
     * Replaces any earlier selection: startSelection("a") gives {"a"}, startSelection() gives an
     * empty set that still turns selection mode on.
     */
    fun startSelection(id: String? = null) {
        selectedIds = HashSet<String>().also {
            id?.let(it::add)
        }

        renderState()
    }

    /**
     * Callers only reach this while selectedIds is non-null, but the null branch would start a new
     * set and so enter selection mode.
     */
    private fun toggleSelection(id: String) {
        if (selectedIds == null) {
            selectedIds = HashSet()
        }

        if (selectedIds?.contains(id) == true) {
            selectedIds?.remove(id)
        } else {
            selectedIds?.add(id)
        }
        renderState()
    }

    private fun updateDownloads() {
        launchWhenAlive(DownloadsManager.instance) {
            val items = DownloadsManager.instance.getDownloadedItems()
            downloads = items
            val downloadedIds = items.map { it.id }
            // Only ids without a loaded purchase are requested, e.g. downloads [a, b, c] with
            // purchases {a} requests [b, c].
            val moviesToRequestPurchase = downloadedIds - purchases?.keys.orEmpty()

            // Without an access token no request is made and movies render with only their license
            // date.
            if (moviesToRequestPurchase.isNotEmpty() && AccessTokenStore.hasAccessToken()) {
                launchWhenAlive {
                    val loadedPurchases = ApiSubscriptions().getPurchasesByIds(moviesToRequestPurchase)
                        .awaitSingle()
                        .filterNotNull()
                        .associateBy { it.content.id }
                    // Map plus keeps earlier entries and lets a newly loaded purchase with the
                    // same content id replace the old one.
                    purchases = purchases?.let { it + loadedPurchases } ?: loadedPurchases

                    renderState()
                }
            }

            // Renders at once with whatever purchases are known; the nested launch renders again
            // when new purchases arrive.
            renderState()
        }
    }

    fun deleteDownload(id: String) {
        launchWhenAlive {
            DownloadsManager.instance.deleteDownload(id)
        }
    }

    /**
     * Returns true if selection mode was on and has now been left, false if nothing changed.
     */
    fun clearSelection() =
        if (selectedIds != null) {
            selectedIds = null
            renderState()
            true
        } else {
            false
        }

    /**
     * Pending means every state except COMPLETED, so in-progress items are included. Returns
     * silently before downloads are first loaded.
     */
    fun selectAllPending(isSelected: Boolean) {
        val ids = downloads?.filter { it.info.state != DownloadInfo.State.COMPLETED }
            ?.map { it.id }
            ?: return

        if (isSelected) {
            selectedIds?.addAll(ids)
        } else {
            selectedIds?.removeAll(ids)
        }

        renderState()
    }

    fun selectCompleted(isSelected: Boolean) {
        // Completed items are mapped to the id their list row uses: a movie's own id, an episode's
        // series id or an audio part's show id, so selecting here matches the grouped rows;
        // mapNotNull drops parts whose grouping id is null.
        val ids = downloads
            ?.filter { it.info.state == DownloadInfo.State.COMPLETED }
            ?.mapNotNull {
                when (it) {
                    is DownloadItem.MovieItem -> it.id
                    is DownloadItem.EpisodeItem -> it.seriesId
                    is DownloadItem.AudioShowPartItem -> it.showId
                }
            }
            ?: return

        if (isSelected) {
            selectedIds?.addAll(ids)
        } else {
            selectedIds?.removeAll(ids)
        }

        renderState()
    }

    fun onAudioshowClick(item: DownloadsScreenView.ListItem.AudioshowItem) {
        // While selecting, a tap on an audio show row toggles its show id instead of opening it.
        if (selectedIds != null) {
            toggleSelection(item.id)
        } else {
            withView { router.showAudioshowDownloads(ItemKey.of(item)) }
        }
    }

    fun onDownloadItemClick(item: DownloadItem) {
        if (selectedIds != null) {
            toggleSelection(item.id)
        } else {
            item.info.let { info ->
                when {
                    // The profile check comes first, so a download made for another profile never
                    // gets paused, resumed or played from here. Audio-show parts are reported with
                    // the show-level identity.
                    !info.matchesUser(AccessTokenStore.profileId) -> {
                        val identity = when (item) {
                            is DownloadItem.AudioShowPartItem -> ContentIdentity.audioshow(item.showId)
                            else -> item.contentIdentity
                        }
                        withView { showUnavailableForUser(item, identity) }
                    }
                    info.isStopped -> {
                        withView { showDeleteConfirmation() }
                        launchWhenAlive {
                            DownloadsManager.instance.resumeDownload(item.id)
                        }
                    }
                    info.isActive -> launchWhenAlive {
                        DownloadsManager.instance.pauseDownload(item.id)
                    }
                    info.isCompleted -> {
                        // Both requests are zipped, so a failure of either one sends the flow to
                        // onError.
                        val combined = Single.zip(
                            Api().checkForAvailability(),
                            DownloadsManager.instance.getContentAccesses(listOf(item))
                        ) { response, access -> response to access }
                        combined
                            .toTask(
                                onSuccess = { (restriction, access) ->
                                    withView {
                                        // A missing entry in the access map counts as no access;
                                        // this dialog appears only when the availability check
                                        // succeeded and reports available.
                                        if (restriction.data.available && access[item.id] != true) {
                                            showSubscriptionInactiveDialog(item)
                                        } else {
                                            if (info.isExpired || item.isRenewFailed) {
                                                showExpiredDialogFor(item)
                                            } else {
                                                router.showPlayOffline(item.contentIdentity)
                                            }
                                        }
                                    }
                                },
                                onError = {
                                    withView {
                                        // When a check fails, for example without a connection,
                                        // expired or failed-renewal items get the cannot-connect
                                        // dialog and the rest still play offline.
                                        if (info.isExpired || item.isRenewFailed) {
                                            showExpiredAndCannotConnectDialogFor(item)
                                        } else {
                                            router.showPlayOffline(item.contentIdentity)
                                        }
                                    }
                                }
                            )
                            .runWhenViewAttached()
                    }
                }
            }
        }
    }

    fun deleteMarkedItems() {
        // The chain stops early when not in selection mode or before downloads are loaded.
        selectedIds
            ?.toList()
            ?.let { markedIds -> markedIds to downloads }
            ?.takeIf { (_, d) -> d != null }
            ?.let { (markedIds, d) ->
                d!!.asSequence()
                    .filter {
                        // An item is deleted if its own id is marked, or if its series id is
                        // marked and it is completed, so marking a series row removes all its
                        // completed episodes but not its pending ones.
                        val parentId = it.seriesId
                        markedIds.contains(it.id) ||
                                parentId != null && markedIds.contains(parentId) && it.info.state == DownloadInfo.State.COMPLETED
                    }
                    .map { it.id }
                    .toList()
            }
            ?.also { idsToDelete ->
                selectedIds = null
                // With nothing to delete, a render is needed to show that selection mode ended.
                if (idsToDelete.isEmpty()) renderState()
                else
                    launchWhenAlive {
                        DownloadsManager.instance.deleteDownloads(idsToDelete)
                    }
            }

        // Also clears the selection when the chain above stopped early, without rendering.
        selectedIds = null
    }

    fun onSeriesClick(item: DownloadsScreenView.ListItem.SeriesItem) =
        when {
            selectedIds != null -> toggleSelection(item.id)
            else -> withView { router.showSeriesDownloads(item.id) }
        }

    fun refreshExpirationDate(item: DownloadItem) {
        launchWhenAlive { DownloadsManager.instance.refreshExpirationTimeForItem(item) }
    }

    override fun onViewAttached() {
        super.onViewAttached()
        // startWith(Unit) loads the items once on attach without waiting for a change event; the
        // task lives only while the view stays attached.
        OnDownloadsChanged.observeChanges()
            .startWith(Unit)
            .toTask(
                onNext = { updateDownloads() }
            )
            .runWhenViewAttached()
    }

    fun goToSettings() = withView {
        router.showDownloadsSettings()
    }

    /**
     * Nothing is rendered until the first download list has been loaded.
     */
    private fun renderState() {
        (downloads ?: return).let { downloads ->
            val active = downloads.filter { it.info.state == DownloadInfo.State.IN_PROGRESS }
            // Queued covers every state that is neither COMPLETED nor IN_PROGRESS; these follow
            // the active items in the view.
            val queued = downloads.filter { it.info.state != DownloadInfo.State.COMPLETED && it.info.state != DownloadInfo.State.IN_PROGRESS }
            // Completed items whose file is missing on disk are left out of every completed list.
            val completed = downloads.filter { it.info.state == DownloadInfo.State.COMPLETED && FileUtils.isFileExists(it.info.path) }

            // A movie expires at the later of its license date and its purchase date
            val listCompleted = completed.filterIsInstance<DownloadItem.MovieItem>().map {
                // If only one date is present that one is used; if both are null the row gets no
                // expiry.
                val dates = arrayOf(it.info.expiresAt, purchases?.get(it.id)?.expiresAt)
                DownloadsScreenView.ListItem.MovieItem(it, dates.filterNotNull().maxOrNull())
            }

            val audioshowListItems = completed.filterIsInstance<DownloadItem.AudioShowPartItem>()
                .groupBy { it.showId }
                .mapNotNull { (showId, items) ->
                    val first = items.firstOrNull()
                    val slug = first?.info?.slug
                    val name = first?.showName
                    val preview = first?.preview
                    val itemsCount = items.size

                    // Show groups whose first part has no show name are dropped.
                    name?.let { DownloadsScreenView.ListItem.AudioshowItem(showId, slug, it, preview, itemsCount) }
                }

            val seriesListItems = completed.filterIsInstance<DownloadItem.EpisodeItem>()
                .groupBy { it.seriesId }
                .mapNotNull { (seriesId, items) ->
                    val first = items.firstOrNull()
                    val slug = first?.info?.slug
                    val name = first?.seriesName
                    val preview = first?.preview
                    if (seriesId != null && name != null) {
                        val itemsCount = items.size
                        // For example five episodes with two expired or failed renewals give
                        // itemsCount 5 and an expired count of 2.
                        val itemsWithExpiredLicenses = items.count { it.isRenewFailed || it.info.isExpired }
                        DownloadsScreenView.ListItem.SeriesItem(seriesId, slug, name, preview, itemsCount, itemsWithExpiredLicenses)
                    } else {
                        null
                    }
                }

            // Movies, series and audio shows are merged into one list ordered by name.
            val allDownloaded = (listCompleted + seriesListItems + audioshowListItems).sortedBy { it.name }

            // selectedIds is passed as is, so the view sees null when selection mode is off.
            withView { render(DownloadsScreenView.State(active + queued, allDownloaded, selectedIds)) }
        }
    }

    /**
     * A distinct JVM name keeps this extension, which compiles to a method taking a Task, from
     * clashing with the runWhenAlive it delegates to.
     */
    @JvmName("runTaskWhenAlive")
    private fun Task.runWhenAlive() = runWhenAlive(this)

    @JvmName("runTaskWhenViewAttached")
    private fun Task.runWhenViewAttached() = runWhenViewAttached(this)
}
